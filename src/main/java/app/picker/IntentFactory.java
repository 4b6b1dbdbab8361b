package app.picker;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.UUID;

/**
 * The intents that the delegate starts, and the folders of the files that it writes. Every uri
 * handed to another app is a FileProvider content uri.
 */
public final class IntentFactory {

    static Intent createFilePickerIntent() {
        // CATEGORY_OPENABLE offers only documents that can be opened as a stream, which the picked
        // file is read through.
        return new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE);
    }

    static Intent createGalleryIntent() {
        // The type says images, but pickers that read EXTRA_MIME_TYPES offer videos too.
        return new Intent(Intent.ACTION_PICK).setType("image/*")
                .putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
    }

    static Intent createImageCaptureIntent(Context context, String path) {
        return createCaptureIntent(MediaStore.ACTION_IMAGE_CAPTURE, context, path);
    }

    static Intent createVideoCaptureIntent(Context context, String path) {
        return createCaptureIntent(MediaStore.ACTION_VIDEO_CAPTURE, context, path);
    }

    private static Intent createCaptureIntent(String action, Context context, String path) {
        // The camera app writes into the content uri, so it needs the write grant as well as the
        // read one.
        return new Intent(action)
                .putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse(FileUtils.resolveFilePath(context, path)))
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    static Intent createViewerIntent(String uri) {
        // The type comes from the uri's text, so the content uri must end in the file's extension
        // or the type is null.
        return new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.parse(uri), FileUtils.getMimeTypeFromName(uri))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    static Intent createSharingIntent(String uri) {
        return new Intent(Intent.ACTION_SEND)
                .setType(FileUtils.getMimeTypeFromName(uri))
                .putExtra(Intent.EXTRA_STREAM, Uri.parse(uri))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    /**
     * The file as an attachment, offered only to the apps that send e-mail.
     */
    static Intent createEmailIntent(String uri) {
        Intent intent = createSharingIntent(uri);
        // The system resolves the mailto selector, so only e-mail apps are offered, while the SEND
        // intent still carries the attachment.
        intent.setSelector(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")));
        return intent;
    }

    static Intent createOtherAppIntent(Context context, String path) {
        // Unlike the viewer intent, this one takes a path and makes its uri; a null title leaves
        // the chooser's own.
        return Intent.createChooser(createViewerIntent(FileUtils.resolveFilePath(context, path)), null);
    }

    /**
     * The name of the type's folder under the app's media folder.
     */
    static String getDirType(String type) {
        switch (type) {
            case "image":
                return Environment.DIRECTORY_PICTURES;
            case "video":
                return Environment.DIRECTORY_MOVIES;
            case "audio":
                return Environment.DIRECTORY_MUSIC;
            default:
                return Environment.DIRECTORY_DOCUMENTS;
        }
    }

    /**
     * The type's folder, made if missing, and a new file name stem in it; the caller appends the
     * extension.
     */
    public static String getDestinationDir(Context context, String type) {
        File dir = new File(context.getExternalFilesDir(null), getDirType(type));
        // Made on every call, so the folder exists before any app writes into it.
        dir.mkdirs();
        // A random UUID stem, so two picks of the same file never share a name.
        return new File(dir, UUID.randomUUID().toString()).getPath();
    }
}
