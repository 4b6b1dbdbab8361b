/*
 * Serves channel requests to pick, capture, record, save, view, share, email or open files by
 * starting Android activities, and answers each request once through a stored
 * PickerChannel.Result. Every public method except startAppSettings first claims the single
 * pending slot with beginRequest. Where a later callback needs the path, it is stored in filePath.
 * The method then either starts the matching activity or asks for permissions under a request
 * code. onRequestPermissionsResult maps that code back to the launch or to a denial reply, and
 * onActivityResult maps launch codes to handlers that describe or move the file. replySuccess and
 * replyError answer, then resetState clears the shared state so the next request can start.
 */
package app.picker;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.a247software.media_utility.recordaudio.ActRecordAudio;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import channel.ActivityResultListener;
import channel.PermissionResultListener;
import channel.PickerCall;
import channel.PickerChannel;
import fileio.StreamCopier;

/**
 * Both listener methods return true only for request codes this delegate issued, so the host can
 * pass other codes on.
 */
public class FilePickerDelegate implements ActivityResultListener, PermissionResultListener {

    /**
     * Used for content resolver access, permission rechecks and MIME lookups.
     */
    private final Context context;

    /**
     * Cleared together with pendingResult and filePath in resetState.
     */
    private PickerCall pendingCall;
    final String fileProviderAuthority;
    private final Activity activity;

    /**
     * The one open reply target; while it is non-null, beginRequest refuses new requests and they
     * get already_active.
     */
    private PickerChannel.Result pendingResult;
    /**
     * Holds the permission queries and requests; the two-argument constructor supplies one backed
     * by ContextCompat and ActivityCompat.
     */
    private final PermissionChecker permissionChecker;
    /**
     * Decides whether an intent has a handler before it is started; launch methods reply an error
     * instead of starting when it says no.
     */
    private final ActivityChecker activityChecker;
    /**
     * Matched as a substring of resolver package names in createDocument, to pin the
     * create-document intent to that package when it is installed.
     */
    private String documentsUiPackage = "com.android.documentsui";

    /**
     * path of the current request; "name:path" when creating a document.
     */
    private String filePath;


    /**
     * defining behavioral interfaces of components
     * without stating their implementation.
     */
    interface ActivityChecker {

        /**
         * Returns true when some activity can handle the intent.
         */
        boolean canResolve(Intent intent);

    }

    interface PermissionChecker {

        /**
         * Consulted by the image and video start methods before they request camera and storage
         * access.
         */
        boolean isCameraPermissionNeeded();

        /**
         * Consulted by startRecordAudio before it requests storage and microphone access.
         */
        boolean isAudioPermissionNeeded();

        /**
         * The answer arrives later in onRequestPermissionsResult under the same request code.
         */
        void requestPermissions(String[] permissions, int requestCode);

        /**
         * Used by the file, gallery and create-document paths to decide whether to ask first.
         */
        boolean hasPermission(String permission);

    }

    /**
     * constructor.
     *
     * @param activity        class instance.
     * @param context         class instance.
     * @param pendingResult   class instance; default is null
     * @param pendingCall     class instance; default is null
     * @param permissionChecker class instance
     * @param activityChecker class instance
     */
    FilePickerDelegate(final Activity activity, final Context context,
                       final PickerChannel.Result pendingResult,
                       final PickerCall pendingCall,
                       final PermissionChecker permissionChecker,
                       final ActivityChecker activityChecker) {
        this.activity = activity;
        this.context = context;
        // For a package named com.example.app this yields "com.example.app.fileprovider".
        this.fileProviderAuthority = activity.getPackageName() + ".fileprovider";
        this.pendingResult = pendingResult;
        this.pendingCall = pendingCall;
        this.permissionChecker = permissionChecker;
        this.activityChecker = activityChecker;
    }

    /**
     * constructor.
     *
     * @param activity class instance
     * @param context  class instance
     */
    FilePickerDelegate(final Activity activity, final Context context) {
        // Null pending result and call make the delegate start idle, so the first beginRequest
        // succeeds.
        this(activity, context, null, null,
            //creating anonymous inner class.
                new PermissionChecker() {

                    @Override
                    public boolean hasPermission(String permission) {
                        // True only when the permission is currently granted to the activity.
                        return ContextCompat.checkSelfPermission(activity, permission)
                                == PackageManager.PERMISSION_GRANTED;
                    }

                    @Override
                    public void requestPermissions(String[] permissions, int requestCode) {
                        // Asynchronous; the system shows the dialog and the outcome comes back
                        // through the permission callback.
                        ActivityCompat.requestPermissions(activity, permissions, requestCode);
                    }

                    @Override
                    public boolean isAudioPermissionNeeded() {
                        return PermissionUtils.isAudioPermissionRequired(activity);
                    }

                    @Override
                    public boolean isCameraPermissionNeeded() {
                        return CameraUtils.isCameraPermissionRequired(activity);
                    }
                },
                new ActivityChecker() {
                    @Override
                    public boolean canResolve(final Intent intent) {
                        // resolveActivity returns null when no installed component matches the
                        // intent.
                        return intent.resolveActivity(activity.getPackageManager()) != null;
                    }
                }
        );
    }

    /**
     * With no checker the camera step is treated as not needed, so capture starts directly.
     */
    private boolean needsCameraPermission() {
        if (permissionChecker == null)
            return false;

        return permissionChecker.isCameraPermissionNeeded();
    }

    /**
     * With no checker the recorder starts directly, without asking for permissions.
     */
    private boolean needsAudioPermission() {
        if (permissionChecker == null)
            return false;
        return permissionChecker.isAudioPermissionNeeded();
    }

    @Override
    public boolean onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Launch codes are 2473 for gallery, 2475 for file picker, 2471 for image, 2472 for video,
        // 2485 for create document and 2487 for audio.
        switch (requestCode) {
            case 2473:
                //fall through.
            case 2475:
                onFilePicked(requestCode, resultCode, data);
                return true;
            case 2471:
                onImageCaptured(resultCode, data);
                return true;
            case 2472:
                onVideoCaptured(resultCode, data);
                return true;
            case 2485:
                // The returned URI is the new document the user just created; its path and name
                // set where the source file is moved.
                if (data != null && data.getData() != null) {
                    String targetPath = UriUtils.getFilePath(context, data.getData());
                    String targetFileName = FileUtils.getFileNameFromPath(targetPath);
                    try {
                        // Removes the freshly created document before the source file is moved
                        // into the same folder under that name.
                        DocumentsContract.deleteDocument(context.getContentResolver(),
                                data.getData());
                    } catch (FileNotFoundException e) {
                        // A failed delete is only logged, and the move is still attempted.
                        e.printStackTrace();
                    }
                    // filePath holds "name:path" from startCreateDocument, split at its last colon
                    // so that a colon in the name stays in it; split[1] throws if no colon is present.
                    String[] split = this.filePath.split(":(?=[^:]*$)");
                    // For example "a:b.pdf:/cache/src.pdf" gives "a:b.pdf" as the name and
                    // "/cache/src.pdf" as the source path.
                    copyFiles(split[0], split[1], targetFileName, targetPath);
                } else {
                    // No URI is treated as the user leaving the document screen; replyError also
                    // resets the pending state.
                    replyError("result_cancelled", "on back press from file browser.");
                }
                return true;
            case 2487:
                onAudioRecorded(resultCode, data);
                return true;
        }
        // Codes not issued here are left for other handlers.
        return false;
    }

    /**
     * Only opens the settings screen; it neither claims the pending slot nor replies on result.
     */
    public void startAppSettings(final PickerCall call, final PickerChannel.Result result) {
        openAppSettings();
    }

    /**
     * If read access is missing, the request is parked under 2479 and onRequestPermissionsResult
     * later opens the picker; otherwise the picker opens now.
     */
    public void startFilePicker(final PickerCall call, final PickerChannel.Result result) {
        if (!beginRequest(pendingCall, result)) {
            replyAlreadyActive(result);
            return;
        }

        if (!permissionChecker.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            permissionChecker.requestPermissions(
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    2479);
            return;
        }

        openFilePicker();
    }

    /**
     * Same flow as startFilePicker, but the permission code 2476 leads to the gallery intent.
     */
    public void startGalleryPicker(final PickerCall call, final PickerChannel.Result result) {
        if (!beginRequest(pendingCall, result)) {
            replyAlreadyActive(result);
            return;
        }

        if (!permissionChecker.hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            permissionChecker.requestPermissions(
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    2476);
            return;
        }

        openMediaPicker();
    }

    public void startCaptureVideo(final PickerCall call, final PickerChannel.Result result, String filePath) {
        if (!beginRequest(pendingCall, result)) {
            replyAlreadyActive(result);
            return;
        }
        // Stored before any permission request, because the permission callback and
        // onVideoCaptured read the path back from this field.
        this.filePath = filePath;

        if (needsCameraPermission()) {
            // Storage and camera are asked together under 2478; the grant path calls captureVideo
            // and the deny path calls handleCameraPermission.
            permissionChecker.requestPermissions(
                    new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA},
                    2478);
            return;
        }

        captureVideo(filePath);
    }

    public void startCaptureImage(final PickerCall call, final PickerChannel.Result result, String filePath) {
        if (!beginRequest(pendingCall, result)) {
            replyAlreadyActive(result);
            return;
        }
        // Kept for the permission callback and for onImageCaptured, which describes the file at
        // this path.
        this.filePath = filePath;

        if (needsCameraPermission()) {
            // Asked under 2477, which is routed back to captureImage when granted.
            permissionChecker.requestPermissions(
                    new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA},
                    2477);
            return;
        }

        captureImage(filePath);
    }

    @Override
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty results array counts as denied; for example [GRANTED, DENIED] ends as false
        // after the loop.
        boolean accepted = grantResults.length > 0;
        for (int result : grantResults) {
            accepted = accepted && result == PackageManager.PERMISSION_GRANTED;
        }

        if (accepted) {
            // On grant, each code reruns the launch it was parked for, using the path stored in
            // filePath.
            switch (requestCode) {
                case 2476:
                    openMediaPicker();
                    break;
                case 2479:
                    openFilePicker();
                    break;
                case 2477:
                    captureImage(this.filePath);
                    break;
                case 2478:
                    captureVideo(this.filePath);
                    break;
                case 2486:
                    recordAudio(this.filePath);
                    break;
                case 2484:
                    createDocument(this.filePath);
                    break;
                case 2480:
                    launchViewerApp(this.filePath);
                    break;
                case 2481:
                    launchSharingApp(this.filePath);
                    break;
                case 2482:
                    launchEmailApp(this.filePath);
                    break;
                case 2483:
                    launchOtherApp(this.filePath);
                    break;
                default:
                    // Unknown codes return false so the host can offer them elsewhere.
                    return false;
            }
        } else {
            // On denial, the handlers recheck each permission to choose the error code and the
            // denial type.
            switch (requestCode) {
                case 2479:
                case 2476:
                    handleReadPermissionResult(requestCode);
                    break;
                case 2477:
                case 2478:
                    handleCameraPermission(requestCode);
                    break;
                case 2486:
                    handleAudioPermission();
                    break;
                case 2484:
                    handleWritePermissionResult(requestCode);
                    break;
                default:
                    return false;
            }
        }

        return true;
    }

    /**
     * Rechecks storage write access. If access is still missing, a false rationale flag is
     * reported as type_never_ask and a true one as type_denied. If access is found granted, the
     * document screen opens after all.
     */
    private void handleWritePermissionResult(int requestCode) {
        boolean result = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;

        if (!result) {
            boolean neverAsk = !ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            this.replyError("read_access_denied", neverAsk ? "type_never_ask" : "type_denied");
        } else {
            createDocument(this.filePath);
        }
    }

    /**
     * Builds an ACTION_CREATE_DOCUMENT intent titled with the stored name, and the chosen document
     * comes back under request code 2485.
     */
    private void createDocument(String filePath) {
        // Only the name before the last colon is used as the suggested title. The source path is
        // used later, when the result arrives.
        String[] split = filePath.split(":(?=[^:]*$)");
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_TITLE, split[0]);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
        // Lists every activity that can handle the create-document intent.
        List<ResolveInfo> resInfoList = this.activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_ALL);
        if (!resInfoList.isEmpty()) {

            for (ResolveInfo resolveInfo : resInfoList) {
                ActivityInfo activityInfo = resolveInfo.activityInfo;
                // The first resolver whose package contains documentsUiPackage wins; if none
                // matches, the intent stays implicit and the system picks a handler.
                if (activityInfo != null && activityInfo.packageName.contains(this.documentsUiPackage)) {
                    intent.setPackage(resolveInfo.activityInfo.packageName);
                    intent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                    break;
                }
            }
        }
        // Started even when the list is empty.
        this.activity.startActivityForResult(intent, 2485);
    }

    /**
     * starts a request unless a result is already pending.
     *
     * @param call   instance to be set as new
     * @param result instance to be set as new
     * @return TRUE if proceed successful.
     */
    private boolean beginRequest(PickerCall call, PickerChannel.Result result) {
        // Only pendingResult is tested; the resetState call after each reply is what reopens the
        // slot.
        if (this.pendingResult != null)
            return false;
        this.pendingCall = call;
        this.pendingResult = result;
        return true;
    }

    /**
     * method for reply error to the channel.
     *
     * @param errorCode    string value
     * @param errorMessage string value
     */
    private void replyError(String errorCode, String errorMessage) {
        // Does nothing when no request is pending, so a later reply for the same request cannot
        // answer twice.
        if (pendingResult == null)
            return;
        pendingResult.error(errorCode, errorMessage, null);

        resetState();
    }

    /**
     * method for reply already active to the channel.
     *
     * @param result pickerResult instance.
     */
    private void replyAlreadyActive(PickerChannel.Result result) {
        // Answers the new caller's own result and leaves the running request untouched; the
        // message is the same for every request kind.
        result.error("already_active", "Image picker is already active", null);
    }

    /**
     * method for reply success to the channel.
     *
     * @param value result value
     */
    private void replySuccess(Object value) {
        // Same guard as replyError; after the answer the state is cleared for the next request.
        if (this.pendingResult == null)
            return;

        this.pendingResult.success(value);
        resetState();
    }

    /**
     * Clearing filePath stops a later request from reusing an old path.
     */
    private void resetState() {
        pendingCall = null;
        pendingResult = null;
        filePath = null;
    }

    private void openAppSettings() {
        Intent settingsIntent = new Intent();
        settingsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A "package:" URI for this app opens its own details screen.
        Uri packageUri = Uri.fromParts("package", context.getPackageName(), null);
        settingsIntent.setData(packageUri);
        activity.startActivity(settingsIntent);
    }

    private void recordAudio(String filePath) {
        // Starts the in-app recorder with the target path; its result returns under 2487 to
        // onAudioRecorded, which reads filePath.
        Intent audioRecorderIntent = new Intent(context, ActRecordAudio.class);
        audioRecorderIntent.putExtra("AUDIO_FILE_PATH", filePath);
        activity.startActivityForResult(audioRecorderIntent, 2487);
    }

    private void captureImage(String filePath) {
        Intent imageCaptureIntent = IntentFactory.createImageCaptureIntent(context, filePath);
        // If no camera app resolves, the request ends with device_not_supported.
        if (activityChecker.canResolve(imageCaptureIntent)) {
            activity.startActivityForResult(imageCaptureIntent, 2471);
        } else {
            replyError("device_not_supported", "");
        }
    }

    private void captureVideo(String filePath) {
        Intent videoCaptureIntent = IntentFactory.createVideoCaptureIntent(context, filePath);
        // Same check as captureImage; the result returns under 2472.
        if (activityChecker.canResolve(videoCaptureIntent)) {
            activity.startActivityForResult(videoCaptureIntent, 2472);
        } else {
            replyError("device_not_supported", "");
        }
    }

    /**
     * Opens the generic file picker, using request code 2475.
     */
    private void openFilePicker() {
        Intent filePickerIntent = IntentFactory.createFilePickerIntent();
        // With no file picker installed, the request ends with application_not_found.
        if (activityChecker.canResolve(filePickerIntent)) {
            activity.startActivityForResult(filePickerIntent, 2475);
        } else {
            replyError("application_not_found", "");
        }
    }

    /**
     * The gallery result comes back under 2473, and onActivityResult routes it to the same
     * onFilePicked handler as 2475.
     */
    private void openMediaPicker() {
        Intent mediaPickerIntent = IntentFactory.createGalleryIntent();
        if (activityChecker.canResolve(mediaPickerIntent)) {
            activity.startActivityForResult(mediaPickerIntent, 2473);
        } else {
            replyError("application_not_found", "");
        }
    }

    /**
     * Rechecks read access after a reported denial; if it is in fact granted, the picker matching
     * the request code opens.
     */
    private void handleReadPermissionResult(int requestCode) {
        boolean result = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
        if (!result) {
            boolean neverAsk = !ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    Manifest.permission.READ_EXTERNAL_STORAGE);
            this.replyError("read_access_denied", neverAsk ? "type_never_ask" : "type_denied");
            return;
        }

        if (requestCode == 2476) {
            openMediaPicker();
        } else if (requestCode == 2479) {
            openFilePicker();
        }
    }

    /**
     * Checks write access first, then camera, and the first one missing decides the error; for
     * example, with write granted, camera denied and a false rationale flag, the reply is
     * camera_access_denied with type_never_ask.
     */
    private void handleCameraPermission(int requestCode) {
        boolean result = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
        if (!result) {
            boolean neverAsk = !ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            this.replyError("read_access_denied", neverAsk ? "type_never_ask" : "type_denied");
            return;
        }

        result = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
        if (!result) {
            boolean neverAsk = !ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    Manifest.permission.CAMERA);
            this.replyError("camera_access_denied", neverAsk ? "type_never_ask" : "type_denied");
            return;
        }

        if (requestCode == 2478) {
            captureVideo(this.filePath);
        } else if (requestCode == 2477) {
            captureImage(this.filePath);
        }
    }

    /**
     * Same two-step check as handleCameraPermission, with microphone access second and
     * audio_access_denied as its error.
     */
    private void handleAudioPermission() {
        boolean result = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
        if (!result) {
            boolean neverAsk = !ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            this.replyError("read_access_denied", neverAsk ? "type_never_ask" : "type_denied");
            return;
        }

        result = ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
        if (!result) {
            boolean neverAsk = !ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    Manifest.permission.RECORD_AUDIO);
            this.replyError("audio_access_denied", neverAsk ? "type_never_ask" : "type_denied");
            return;
        }

        recordAudio(this.filePath);
    }


    /**
     * Callback method called after image captured.
     *
     * @param resultCode intent returned code
     * @param data       intent returned data
     */
    private void onImageCaptured(int resultCode, Intent data) {
        String pathString = null;
        if (resultCode == Activity.RESULT_OK) {
            JSONObject jsonObject = new JSONObject();

            File mediaFile = new File(this.filePath);

            Uri fileUri = Uri.fromFile(mediaFile);

            //collect data from file.
            try {
                // file_path carries only the file name, not the full path.
                jsonObject.put("file_path", mediaFile.getName());
                jsonObject.put("mimeType", FileUtils.getMimeType(context, fileUri));
                jsonObject.put("file_original_name", mediaFile.getName());
                jsonObject.put("file_name", mediaFile.getName());
                jsonObject.put("physical_file_name", mediaFile.getName());
                jsonObject.put("file_extension", "jpg");
                // File.length returns 0 for a missing file, so a capture that wrote nothing
                // reports "0".
                jsonObject.put("file_size", String.valueOf(mediaFile.length()));
                jsonObject.put("file_type", "image");
                jsonObject.put("dir_type", IntentFactory.getDirType("image"));
                jsonObject.put("created_on", TimeUtils.getCurrentTimestamp());
                jsonObject.put("isMediaNewlyAdded", "1");
            } catch (JSONException exp) {
                exp.printStackTrace();
            }

            // The reply is the JSON text, not the object.
            pathString = jsonObject.toString();
        }

        replySuccess(pathString);
    }


    /**
     * Callback method called after video captured.
     *
     * @param resultCode intent returned code
     * @param data       intent returned data
     */
    private void onVideoCaptured(int resultCode, Intent data) {
        String pathString = null;
        if (resultCode == Activity.RESULT_OK) {
            JSONObject jsonObject = new JSONObject();

            File mediaFile = new File(this.filePath);

            Uri fileUri = Uri.fromFile(mediaFile);
            //collect data from file.
            try {
                jsonObject.put("file_path", mediaFile.getName());
                jsonObject.put("mimeType", FileUtils.getMimeType(context, fileUri));
                jsonObject.put("file_original_name", mediaFile.getName());
                jsonObject.put("file_name", mediaFile.getName());
                jsonObject.put("physical_file_name", mediaFile.getName());
                jsonObject.put("file_extension", "mp4");
                jsonObject.put("file_size", String.valueOf(mediaFile.length()));
                jsonObject.put("file_type", "video");
                jsonObject.put("dir_type", IntentFactory.getDirType("video"));
                jsonObject.put("created_on", TimeUtils.getCurrentTimestamp());
                jsonObject.put("isMediaNewlyAdded", "1");
            } catch (JSONException exp) {
                exp.printStackTrace();
            }

            pathString = jsonObject.toString();
        }

        replySuccess(pathString);
    }

    /**
     * method called after selecting single file from media gallery.
     *
     * @param requestCode passed on with the picked uri
     * @param resultCode  from intent
     * @param data        from intent
     */
    private void onFilePicked(int requestCode, int resultCode, Intent data) {
        // Handles both the gallery and the file-picker results; a cancel or missing data ends with
        // a null success.
        if (resultCode == Activity.RESULT_OK && data != null) {
            Uri uri = data.getData();

            //resolve mime type of the picked uri
            String mimeTypeString = FileUtils.getMimeType(context, uri);

            copyUriToCache(uri, requestCode, mimeTypeString);
            return;
        }

        //no proper data. reply null
        replySuccess(null);
    }


    /**
     * method copies the picked file to the destination directory of its type.
     *
     * @param uri             of the file picked from gallery.
     * @param requestCode     request code of the picker
     * @param fileMimeTypeStr of picked file.
     */
    private void copyUriToCache(Uri uri, int requestCode, String fileMimeTypeStr) {

        // The display name supplies the original name and the extension; the type derived from the
        // MIME string selects the destination.
        String fileName = UriUtils.getDisplayName(context, uri);
        String type = FileUtils.getFileType(fileMimeTypeStr);
        String extension = FileUtils.getFileExtension(fileName);

        String destinationFolder = IntentFactory.getDestinationDir(context, type);
        // The extension is appended with no separator added; for example "/x/dest" plus ".png"
        // gives "/x/dest.png".
        File copiedFile = new File(destinationFolder + extension);
        InputStream in;
        try {
            in = new BufferedInputStream(context.getContentResolver().openInputStream(uri));

            //check input availability
            in.mark(1);
            if (in.read() == -1) { // no bytes to read
                in.close();
                replyError("corrupted_file", "");
                return;
            }
            // Rewinds to the mark so the copy still includes the first byte.
            in.reset();

            StreamCopier.copy(in, copiedFile);

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("file_path", copiedFile.getName());
                jsonObject.put("mimeType", fileMimeTypeStr);
                jsonObject.put("file_original_name", fileName);
                jsonObject.put("file_name", fileName);
                jsonObject.put("physical_file_name", copiedFile.getName());
                // Removes every dot, so ".png" becomes "png".
                jsonObject.put("file_extension", extension.replace(".", ""));
                jsonObject.put("file_size", String.valueOf(copiedFile.length()));
                jsonObject.put("file_type", type);
                jsonObject.put("dir_type", IntentFactory.getDirType(type));
                jsonObject.put("created_on", TimeUtils.getCurrentTimestamp());
                jsonObject.put("isMediaNewlyAdded", "1");
            } catch (JSONException exp) {
                exp.printStackTrace();
            }

            replySuccess(jsonObject.toString());
        } catch (FileNotFoundException fileNotFoundEx) {
            fileNotFoundEx.printStackTrace();
            replyError("FileNotFoundException", fileNotFoundEx.getMessage());
        } catch (IOException ioEx) {
            ioEx.printStackTrace();
            replyError("IOException", ioEx.getMessage());
        }
    }

    /**
     * Same pattern as onImageCaptured, with "mp3" and "audio" as fixed values.
     */
    private void onAudioRecorded(int resultCode, Intent data) {

        String pathString = null;
        if (resultCode == Activity.RESULT_OK) {
            JSONObject jsonObject = new JSONObject();

            File mediaFile = new File(this.filePath);
            Uri fileUri = Uri.fromFile(mediaFile);

            //collect data from file.
            try {
                jsonObject.put("file_path", mediaFile.getName());
                jsonObject.put("mimeType", FileUtils.getMimeType(context, fileUri));
                jsonObject.put("file_original_name", mediaFile.getName());
                jsonObject.put("file_name", mediaFile.getName());
                jsonObject.put("physical_file_name", mediaFile.getName());
                jsonObject.put("file_extension", "mp3");
                jsonObject.put("file_size", String.valueOf(mediaFile.length()));
                jsonObject.put("file_type", "audio");
                jsonObject.put("dir_type", IntentFactory.getDirType("audio"));
                jsonObject.put("created_on", TimeUtils.getCurrentTimestamp());
                jsonObject.put("isMediaNewlyAdded", "1");
            } catch (JSONException exp) {
                exp.printStackTrace();
                // After this error reply the state is cleared, so the replySuccess below finds no
                // pending result and does nothing.
                replyError("JSONException", exp.getMessage());
            }

            pathString = jsonObject.toString();
        }

        replySuccess(pathString);
    }

    /**
     * Moves the source file into the created document's folder under its name, with the extension
     * taken from the requested name. It replies true on success. Any exception becomes
     * CopyException with an empty message.
     */
    private void copyFiles(String fileName, String fromPathString, String toFileNameString, String originalPathString) {
        // The folder part of the created document's path becomes the destination folder.
        String originalDirString = FileUtils.toDirectoryPath(originalPathString);


        try {

            // The extension of the name before the colon is reapplied to the destination file.
            String originalExtension = FileUtils.getFileExtension(fileName);
            String copiedFile = FileUtils.resolveDestinationPath(originalDirString, toFileNameString, originalExtension);

            // Either a missing source path or an unresolved destination ends the request before
            // anything is moved.
            if (fromPathString == null || copiedFile == null) {
                this.replyError("PathException", "Destination path is null.");
                return;
            }

            FileUtils.moveFile(fromPathString, copiedFile);
            this.replySuccess(true);
        } catch (Exception exp) {
            Log.d("PickerDelegate", "exception at copyFiles. ");
            exp.printStackTrace();
            this.replyError("CopyException", "");

        }
    }

    /**
     * Claims the slot and answers in the same call, so it fails only while another request is
     * open.
     */
    public void getMimeType(final PickerCall call, final PickerChannel.Result result, String uriString) {
        if (!beginRequest(pendingCall, result)) {
            replyAlreadyActive(result);
            return;
        }
        Uri uri = Uri.parse(uriString);
        replySuccess(FileUtils.getMimeType(context, uri));
    }

    public void startRecordAudio(final PickerCall call, final PickerChannel.Result result, String filePath) {
        if (!beginRequest(pendingCall, result)) {
            replyAlreadyActive(result);
            return;
        }
        this.filePath = filePath;

        // Storage and microphone are asked under 2486, which on grant reruns recordAudio with the
        // stored path.
        if (needsAudioPermission()) {
            permissionChecker.requestPermissions(
                    new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.RECORD_AUDIO},
                    2486);
            return;
        }
        recordAudio(filePath);
    }

    /**
     * The path goes through FileUtils.resolveFilePath first, and success is replied as soon as the
     * viewer starts, without waiting for it to close.
     */
    private void launchViewerApp(String filePath) {
        filePath = FileUtils.resolveFilePath(context, filePath);
        Intent viewerIntent = IntentFactory.createViewerIntent(filePath);
        if (activityChecker.canResolve(viewerIntent)) {
            activity.startActivity(viewerIntent);
            replySuccess(null);
        } else {
            replyError("application_not_found", "");
        }
    }

    /**
     * Same flow as launchViewerApp, but with the sharing intent.
     */
    private void launchSharingApp(String filePath) {
        filePath = FileUtils.resolveFilePath(context,filePath);
        Intent sharingIntent = IntentFactory.createSharingIntent(filePath);
        if(activityChecker.canResolve(sharingIntent)) {
            activity.startActivity(sharingIntent);
            replySuccess(null);
        } else {
            replyError("application_not_found","");
        }
    }

    /**
     * Same flow as launchViewerApp, but with the email intent.
     */
    private void launchEmailApp(String filePath) {
        filePath = FileUtils.resolveFilePath(context,filePath);
        Intent emailIntent = IntentFactory.createEmailIntent(filePath);
        if(activityChecker.canResolve(emailIntent)) {
            activity.startActivity(emailIntent);
            replySuccess(null);
        } else {
            replyError("application_not_found","");
        }
    }

    /**
     * Unlike the other launchers, this passes the raw path and the context to IntentFactory
     * without resolving it first.
     */
    private void launchOtherApp(String filePath) {
        Intent otherAppIntent = IntentFactory.createOtherAppIntent(context, filePath);
        if (activityChecker.canResolve(otherAppIntent)) {
            activity.startActivity(otherAppIntent);
            replySuccess(null);
        } else {
            replyError("application_not_found", "");
        }
    }

    /**
     * If write access is missing, the request is parked under 2484 and createDocument runs from
     * the permission callback.
     */
    public void startCreateDocument(final PickerCall call, final PickerChannel.Result result, String fileName, String sourcePath) {
        // Stored as "name:path" and read back by a split at the last colon in createDocument and in
        // the 2485 result handler.
        if (!beginRequest(pendingCall, result)) {
            replyAlreadyActive(result);
            return;
        }
        // For example "report.pdf" and "/cache/tmp.pdf" are stored as "report.pdf:/cache/tmp.pdf".
        this.filePath = fileName + ":" + sourcePath;

        if (!permissionChecker.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            permissionChecker.requestPermissions(
                    new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    2484);
            return;
        }

        createDocument(filePath);
    }

    /**
     * The viewer, sharing, email and other-app start methods store the path and launch at once,
     * with no permission step.
     */
    public void startViewerApp(final PickerCall call, final PickerChannel.Result result, String filePath) {
        if (!beginRequest(pendingCall, result)) {
            replyAlreadyActive(result);
            return;
        }
        this.filePath = filePath;
        launchViewerApp(filePath);
    }

    public void startSharingApp(final PickerCall call, final PickerChannel.Result result, String filePath) {
        if (!beginRequest(pendingCall, result)) {
            replyAlreadyActive(result);
            return;
        }
        this.filePath = filePath;
        launchSharingApp(filePath);
    }

    public void startEmailApp(final PickerCall call, final PickerChannel.Result result, String filePath) {
        if (!beginRequest(pendingCall, result)) {
            replyAlreadyActive(result);
            return;
        }
        this.filePath = filePath;
        launchEmailApp(filePath);
    }

    public void startOtherApp(final PickerCall call, final PickerChannel.Result result, String filePath) {
        if (!beginRequest(pendingCall, result)) {
            replyAlreadyActive(result);
            return;
        }
        this.filePath = filePath;
        launchOtherApp(filePath);
    }
}
