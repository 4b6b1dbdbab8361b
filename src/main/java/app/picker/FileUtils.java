package app.picker;

import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * File names, paths and types of the files that the delegate picks, moves and hands out.
 */
final class FileUtils {

    static String getFileNameFromPath(String path) {
        // The last segment, as "report.pdf" for "/sdcard/Download/report.pdf"; null stays null.
        return path == null ? null : new File(path).getName();
    }

    /**
     * The resolver's type of the uri, else the type that its extension names.
     */
    static String getMimeType(Context context, Uri uri) {
        String type = context.getContentResolver().getType(uri);
        return type != null ? type : getMimeTypeFromName(uri.toString());
    }

    static String getMimeTypeFromName(String name) {
        // Null when the name has no extension or one that MimeTypeMap does not know.
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(name));
    }

    /**
     * The kind of file that a MIME type names: image, video, audio, else doc.
     */
    static String getFileType(String mimeType) {
        // Keeps the prefix with its slash, as "image/" from "image/jpeg"; with no slash indexOf
        // gives -1, so the prefix is "" and the type counts as doc, like null.
        String kind = mimeType == null ? "" : mimeType.substring(0, mimeType.indexOf('/') + 1);
        switch (kind) {
            case "image/":
                return "image";
            case "video/":
                return "video";
            case "audio/":
                return "audio";
            default:
                return "doc";
        }
    }

    /**
     * The extension of a file name with its dot, as ".pdf"; empty when it has none.
     */
    static String getFileExtension(String name) {
        int dot = name == null ? -1 : name.lastIndexOf('.');
        // Only the last dot counts: "archive.tar.gz" gives ".gz".
        return dot < 0 ? "" : name.substring(dot);
    }

    static String toDirectoryPath(String path) {
        // Null when the path is null or has no parent folder.
        return path == null ? null : new File(path).getParent();
    }

    /**
     * The file name in dir, ending in extension; null when dir or name is null.
     */
    static String resolveDestinationPath(String dir, String name, String extension) {
        if (dir == null || name == null)
            return null;
        // The extension is added only when missing: "final" with ".pdf" becomes "final.pdf" and
        // "final.pdf" stays as it is.
        return new File(dir, name.endsWith(extension) ? name : name + extension).getPath();
    }

    static void moveFile(String from, String to) throws IOException {
        // Overwrites an existing target; across file systems Files.move copies and then deletes
        // the source.
        Files.move(new File(from).toPath(), new File(to).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * The FileProvider uri that other apps are handed for a path, absolute or relative to the
     * app's media folder.
     */
    static String resolveFilePath(Context context, String path) {
        if (path == null)
            return null;
        File file = new File(path);
        // A relative path is taken under the app's external files folder, where the type folders
        // lie.
        if (!file.isAbsolute())
            file = new File(context.getExternalFilesDir(null), path);
        // The authority must match the provider declared for the package; a file outside that
        // provider's roots makes getUriForFile throw IllegalArgumentException.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file).toString();
    }
}
