/*
 * Runs every channel method end to end under Robolectric. A call goes through the host's channel
 * into the plug-in, and the started intent is taken from the host's shadow. A result or permission
 * answer is then fed back through the host, and the delegate's reply lands in answers. Installed
 * fake apps decide which intents resolve, and files are written under the app's external files
 * folder so that FileProvider can serve them. Replies are compared as values: success values as
 * given, errors as "code:message".
 */
package app.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;

import androidx.core.content.FileProvider;

import com.a247software.media_utility.recordaudio.ActRecordAudio;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.channels.Channels;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import channel.HostActivity;
import channel.PickerCall;
import channel.PickerChannel;

/**
 * Each job run from the host stand-in through the channel and the plug-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FilePickerPluginTest {

    /**
     * These are the four runtime permissions that the flows check. setUp grants them all, and the
     * denial test grants them again after each case.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    private Application app;
    private HostActivity host;
    /**
     * Holds every reply in arrival order. Tests read only the last one, so each check must come
     * right after the call or result that produced it.
     */
    private final List<Object> answers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps an authority's folders for the life of the process, and Robolectric
        // gives each test new ones.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        app = RuntimeEnvironment.getApplication();
        // Granted before the host is built, so a flow asks for a permission only when a test
        // denies one.
        shadowOf(app).grantPermissions(PERMISSIONS);
        // setup() takes the host through create, start and resume, so it can start activities for
        // a result at once.
        host = Robolectric.buildActivity(HostActivity.class).setup().get();
    }

    /**
     * Pairs consecutive strings as argument name and value. For example, call("x", "filePath",
     * "/a") gives {filePath=/a}; an odd count throws on the missing value.
     */
    private void call(String method, String... namesAndValues) {
        Map<String, Object> arguments = new HashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            arguments.put(namesAndValues[i], namesAndValues[i + 1]);
        }
        host.channel.invoke(new PickerCall(method, arguments), new PickerChannel.Result() {
            @Override
            public void success(Object result) {
                answers.add(result);
            }

            @Override
            public void error(String code, String message, Object details) {
                // Errors are flattened and their details dropped, so an empty message leaves a
                // trailing colon, as in "application_not_found:".
                answers.add(code + ":" + message);
            }
        });
    }

    private Object lastAnswer() {
        // Throws when no answer has arrived.
        return answers.get(answers.size() - 1);
    }

    /** Installs an app whose screen takes the action, for the MIME type when one is given. */
    private void install(String packageName, String action, String type) throws Exception {
        ComponentName screen = new ComponentName(packageName, packageName + ".Main");
        IntentFilter filter = new IntentFilter(action);
        // An activity filter must list every category of an intent it matches. The file picker
        // intent adds OPENABLE, and implicit starts need DEFAULT.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_OPENABLE);
        // With no type, the filter matches only intents that carry no MIME type, such as the
        // capture intents.
        if (type != null) {
            filter.addDataType(type);
        }
        // The activity must exist before a filter can be attached to it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(screen);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(screen, filter);
    }

    private Intent nextStarted() {
        // Takes the next startActivityForResult request, so each intent is read once. If the flow
        // started nothing, this throws.
        return shadowOf(host).getNextStartedActivityForResult().intent;
    }

    private File file(String type, String name, String text) throws Exception {
        // Written under the app's external files folder, which resolveFilePath also uses as the
        // root for relative paths.
        File file = new File(app.getExternalFilesDir(null), type + "/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private String read(Uri uri) throws Exception {
        // Reads through the content resolver, which proves that the uri gives access to the bytes
        // and not just a name.
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Picks the file through the app that the method opens; answers the reply's JSON. */
    private JSONObject pick(String method, File picked) throws Exception {
        call(method);
        // The picked file comes back as a content uri, not a path, the way a picker app returns
        // it.
        Uri uri = Uri.parse(FileUtils.resolveFilePath(app, picked.getPath()));
        // Delivers RESULT_OK to the request that this call started. The delegate receives it
        // through the host's result listener.
        shadowOf(host).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent().setData(uri));
        // Success replies of the pick and capture flows are JSON strings.
        return new JSONObject((String) lastAnswer());
    }

    private void assertCopied(JSONObject reply, String name, String extension, String text, String type,
                              String dirType) throws Exception {
        assertEquals(name, reply.getString("file_original_name"));
        assertEquals(extension, reply.getString("file_extension"));
        // ASCII text makes the character count equal the byte count; for example, "%PDF-1.4" gives
        // "8".
        assertEquals(String.valueOf(text.length()), reply.getString("file_size"));
        assertEquals(type, reply.getString("file_type"));
        assertEquals(dirType, reply.getString("dir_type"));
        // The copy is found from dir_type plus physical_file_name, so the read succeeds only if
        // both fields are right.
        File copy = new File(app.getExternalFilesDir(null), dirType + "/" + reply.getString("physical_file_name"));
        assertEquals(text, new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void filePickerCopiesEachPickedFileIntoTheFolderOfItsType() throws Exception {
        install("files", Intent.ACTION_GET_CONTENT, "*/*");
        File picked = file("picked", "report.pdf", "%PDF-1.4");

        JSONObject first = pick("startFilePicker", picked);
        JSONObject second = pick("startFilePicker", picked);

        assertCopied(first, "report.pdf", "pdf", "%PDF-1.4", "doc", Environment.DIRECTORY_DOCUMENTS);
        assertCopied(second, "report.pdf", "pdf", "%PDF-1.4", "doc", Environment.DIRECTORY_DOCUMENTS);
        // Two picks of the same file must get different physical names, so the second copy did not
        // overwrite the first.
        assertFalse(first.getString("physical_file_name").equals(second.getString("physical_file_name")));

        // A provider's stream, like a pipe's, may tell of no bytes available before the first read.
        Uri uri = Uri.parse(FileUtils.resolveFilePath(app, picked.getPath()));
        // Registered for the same uri, so the third pick reads this channel-backed stream instead
        // of the file.
        shadowOf(app.getContentResolver()).registerInputStream(uri, Channels.newInputStream(
                Channels.newChannel(new ByteArrayInputStream("%PDF-1.4".getBytes(StandardCharsets.UTF_8)))));
        assertCopied(pick("startFilePicker", picked), "report.pdf", "pdf", "%PDF-1.4", "doc",
                Environment.DIRECTORY_DOCUMENTS);
    }

    @Test
    public void galleryPickerCopiesThePickedImage() throws Exception {
        install("gallery", Intent.ACTION_PICK, "image/*");

        JSONObject reply = pick("startGalleryPicker", file("picked", "photo.jpg", "jpeg bytes"));

        // The jpg extension makes the kind "image", which selects the Pictures folder.
        assertCopied(reply, "photo.jpg", "jpg", "jpeg bytes", "image", Environment.DIRECTORY_PICTURES);
    }

    /** The camera writes the file of the output uri; then RESULT_OK answers it, cancel null. */
    private void assertCaptures(String method, String action, String type, String extension) throws Exception {
        install("camera", action, null);
        // A fresh name in the type's folder. The dot and extension are added here because
        // getDestinationDir returns only the stem.
        String path = IntentFactory.getDestinationDir(app, type) + "." + extension;
        call(method, "filePath", path);
        Intent camera = nextStarted();
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera must be handed a content uri, not a file uri.
        assertEquals("content", output.getScheme());
        // Acts as the camera by writing through the real path, then reads back through the output
        // uri, which must lead to that same file.
        Files.write(new File(path).toPath(), "frame".getBytes(StandardCharsets.UTF_8));
        assertEquals("frame", read(output));
        // There is no data intent, so the reply must come from the path given in the call.
        shadowOf(host).receiveResult(camera, Activity.RESULT_OK, null);

        JSONObject reply = new JSONObject((String) lastAnswer());
        assertEquals(new File(path).getName(), reply.getString("file_name"));
        assertEquals(extension, reply.getString("file_extension"));
        // "frame" is five bytes.
        assertEquals("5", reply.getString("file_size"));
        assertEquals(type, reply.getString("file_type"));

        call(method, "filePath", path);
        shadowOf(host).receiveResult(nextStarted(), Activity.RESULT_CANCELED, null);
        // A cancelled capture is answered with success(null), not with an error.
        assertNull(lastAnswer());
    }

    @Test
    public void captureImageAnswersTheFileThatTheCameraWrote() throws Exception {
        assertCaptures("startCaptureImage", MediaStore.ACTION_IMAGE_CAPTURE, "image", "jpg");
    }

    @Test
    public void captureVideoAnswersTheFileThatTheCameraWrote() throws Exception {
        assertCaptures("startCaptureVideo", MediaStore.ACTION_VIDEO_CAPTURE, "video", "mp4");
    }

    @Test
    public void recordAudioAnswersOnStopAndNullOnBack() throws Exception {
        // The recorder writes MPEG-4, yet the reply reports mp3, because the extension is read
        // from the path.
        String path = IntentFactory.getDestinationDir(app, "audio") + ".mp3";
        call("startRecordAudio", "filePath", path);
        Intent started = nextStarted();
        assertEquals(path, started.getStringExtra("AUDIO_FILE_PATH"));
        // Robolectric does not launch started activities, so the recorder screen is built here
        // from the intent the host started.
        ActRecordAudio recorder = Robolectric.buildActivity(ActRecordAudio.class, started).setup().get();
        recorder.findViewById(R.id.btn_stop_recording).performClick();
        assertTrue(recorder.isFinishing());
        // The recorder's result code and intent are passed to the host by hand, as the system
        // would deliver them.
        shadowOf(host).receiveResult(started, shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());

        JSONObject reply = new JSONObject((String) lastAnswer());
        assertEquals(new File(path).getName(), reply.getString("file_name"));
        assertEquals("mp3", reply.getString("file_extension"));
        assertEquals("audio", reply.getString("file_type"));

        call("startRecordAudio", "filePath", path);
        started = nextStarted();
        recorder = Robolectric.buildActivity(ActRecordAudio.class, started).setup().get();
        // Back finishes without RESULT_OK, so the host gets RESULT_CANCELED and the reply is null.
        recorder.onBackPressed();
        shadowOf(host).receiveResult(started, shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());
        assertNull(lastAnswer());
    }

    @Test
    public void getMimeTypeAnswersTheTypeOfTheUri() {
        // Nothing serves file uris, so the type falls back to the extension through MimeTypeMap.
        call("getMimeType", "uri", "file:///sdcard/DCIM/photo.jpg");
        assertEquals("image/jpeg", lastAnswer());
        call("getMimeType", "uri", "file:///sdcard/Download/report.pdf");
        assertEquals("application/pdf", lastAnswer());
    }

    /** The external storage's documents provider, as far as the delegate uses it: it deletes. */
    public static class StorageDocuments extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Every method name is treated as a delete. The document uri is read from the extras
            // under "uri", mapped to a primary-volume file through UriUtils.getFilePath, and that
            // file is deleted.
            Uri document = extras.getParcelable("uri");
            new File(UriUtils.getFilePath(getContext(), document)).delete();
            return null;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Returns a null cursor, so UriUtils.getDisplayName falls back to the uri's last
            // segment.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            // Returns a null type, so FileUtils.getMimeType falls back to the uri's extension.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void createDocumentMovesTheSourceToTheChosenPlace() throws Exception {
        // Installed under this package name because the started intent must target that package.
        install("com.android.documentsui", Intent.ACTION_CREATE_DOCUMENT, "*/*");
        File source = file(Environment.DIRECTORY_DOCUMENTS, "draft.pdf", "%PDF-1.4");
        call("startCreateDocument", "fileName", "report.pdf", "sourcePath", source.getPath());
        Intent chooser = nextStarted();
        assertEquals("report.pdf", chooser.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals("com.android.documentsui", chooser.getPackage());

        // The documents screen made the empty document Download/final that the user named.
        Robolectric.setupContentProvider(StorageDocuments.class, "com.android.externalstorage.documents");
        File chosen = new File(Environment.getExternalStorageDirectory(), "Download/final");
        chosen.getParentFile().mkdirs();
        chosen.createNewFile();
        Uri document = DocumentsContract.buildDocumentUri("com.android.externalstorage.documents",
                "primary:Download/final");
        // For "primary:Download/final", getFilePath gives <external storage>/Download/final.
        shadowOf(host).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(document));

        assertEquals(true, lastAnswer());
        // The target is the chosen path plus the extension of fileName: "final" plus ".pdf" from
        // "report.pdf".
        File moved = new File(chosen.getParentFile(), "final.pdf");
        assertEquals("%PDF-1.4", new String(Files.readAllBytes(moved.toPath()), StandardCharsets.UTF_8));
        assertFalse(source.exists());
        // The empty placeholder is removed through StorageDocuments.call, so only the moved file
        // is left.
        assertFalse(chosen.exists());

        // The source is gone by now; this call only checks the cancel answer.
        call("startCreateDocument", "fileName", "report.pdf", "sourcePath", source.getPath());
        shadowOf(host).receiveResult(nextStarted(), Activity.RESULT_CANCELED, null);
        assertEquals("result_cancelled:on back press from file browser.", lastAnswer());
    }

    /**
     * Without an app for it the call answers application_not_found; with one, it starts the app,
     * with a read grant, and answers null.
     */
    private Intent handOff(String method, String action, String type) throws Exception {
        // The path is absolute, so resolveFilePath uses it as it is.
        String path = file(Environment.DIRECTORY_DOCUMENTS, "report.pdf", "%PDF-1.4").getPath();
        call(method, "filePath", path);
        // No installed app handles the intent yet, so the error has an empty message.
        assertEquals("application_not_found:", lastAnswer());

        install("other", action, type);
        call(method, "filePath", path);
        // A successful hand-off answers null.
        assertNull(lastAnswer());
        // Started without a request for a result, so it is read with getNextStartedActivity, not
        // nextStarted.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertTrue((started.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        return started;
    }

    @Test
    public void viewerAppIsHandedTheFile() throws Exception {
        Intent viewer = handOff("startViewerApp", Intent.ACTION_VIEW, "application/pdf");
        // The type is guessed by MimeTypeMap from the .pdf at the end of the content uri.
        assertEquals("application/pdf", viewer.getType());
        assertEquals("%PDF-1.4", read(viewer.getData()));
    }

    @Test
    public void sharingAppIsHandedTheFile() throws Exception {
        Intent share = handOff("startSharingApp", Intent.ACTION_SEND, "application/pdf");
        assertEquals("%PDF-1.4", read(share.getParcelableExtra(Intent.EXTRA_STREAM)));
    }

    @Test
    public void emailAppIsHandedTheFile() throws Exception {
        // Robolectric matches the intent itself; Android matches its selector, which only e-mail
        // apps take.
        Intent email = handOff("startEmailApp", Intent.ACTION_SEND, "application/pdf");
        assertEquals("%PDF-1.4", read(email.getParcelableExtra(Intent.EXTRA_STREAM)));
        assertEquals("mailto", email.getSelector().getData().getScheme());
    }

    @Test
    public void otherAppChooserIsHandedTheFile() throws Exception {
        // It is the chooser intent that must resolve, so the app is installed for ACTION_CHOOSER
        // with no type. The viewer intent travels in EXTRA_INTENT.
        Intent chooser = handOff("startOtherApp", Intent.ACTION_CHOOSER, null);
        Intent viewer = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("%PDF-1.4", read(viewer.getData()));
    }

    @Test
    public void appSettingsOpensThisAppsDetailsScreen() {
        call("startAppSettings");
        Intent settings = shadowOf(host).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // "package:" followed by this app's package name.
        assertEquals("package:app.picker", settings.getDataString());
    }

    /** A flow, the permission that it asks for, and what it starts once granted. */
    private static final String[][] FLOWS = {
            {"startFilePicker", Manifest.permission.READ_EXTERNAL_STORAGE, Intent.ACTION_GET_CONTENT},
            {"startGalleryPicker", Manifest.permission.READ_EXTERNAL_STORAGE, Intent.ACTION_PICK},
            {"startCaptureImage", Manifest.permission.CAMERA, MediaStore.ACTION_IMAGE_CAPTURE},
            {"startCaptureVideo", Manifest.permission.CAMERA, MediaStore.ACTION_VIDEO_CAPTURE},
            {"startRecordAudio", Manifest.permission.RECORD_AUDIO, ActRecordAudio.class.getName()},
            {"startCreateDocument", Manifest.permission.WRITE_EXTERNAL_STORAGE, Intent.ACTION_CREATE_DOCUMENT}};

    private void callFlow(String method) {
        String path = IntentFactory.getDestinationDir(app, "doc") + ".pdf";
        // Passes every argument that any flow reads, so one helper serves all six flows. The same
        // path serves as both filePath and sourcePath.
        call(method, "filePath", path, "fileName", "report.pdf", "sourcePath", path);
    }

    private static String startedScreen(Intent intent) {
        // The recorder screen is started explicitly and is named by its class; the implicit starts
        // are named by their action.
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
    }

    /** The system answers the last permission request through the host, alike for each one. */
    private void answerPermissions(int grantResult) {
        // Answers the most recent requestPermissions call, granting or denying every name in it
        // alike.
        ShadowActivity.PermissionsRequest request = shadowOf(host).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grantResult);
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // Sent under the "@android:requestPermissions:" key, the route by which Activity delivers
        // permission results to onRequestPermissionsResult.
        shadowOf(host).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode,
                Activity.RESULT_OK, answer);
    }

    @Test
    public void eachFlowAsksForItsPermissionAndAGrantResumesIt() throws Exception {
        for (String[] flow : FLOWS) {
            install(flow[0], flow[2], "*/*");
            install(flow[0] + ".camera", flow[2], null);
            // Only this flow's permission is denied, so the flow has to ask for it.
            shadowOf(app).denyPermissions(flow[1]);
            callFlow(flow[0]);
            assertTrue(flow[0], Arrays.asList(shadowOf(host).getLastRequestedPermission().requestedPermissions)
                    .contains(flow[1]));

            // Granted in the package state before the answer is sent, so a check made when the
            // flow resumes passes.
            shadowOf(app).grantPermissions(flow[1]);
            answerPermissions(PackageManager.PERMISSION_GRANTED);
            Intent started = nextStarted();
            assertEquals(flow[2], startedScreen(started));
            // Cancelled so that the flow ends and the next one is not refused as already active.
            shadowOf(host).receiveResult(started, Activity.RESULT_CANCELED, null);
        }
    }

    @Test
    public void aDenialAnswersWhetherTheUserMayBeAskedAgain() {
        String[][] denials = {
                {"startFilePicker", Manifest.permission.READ_EXTERNAL_STORAGE, "read_access_denied"},
                {"startCaptureImage", Manifest.permission.WRITE_EXTERNAL_STORAGE, "read_access_denied"},
                {"startCaptureImage", Manifest.permission.CAMERA, "camera_access_denied"},
                {"startRecordAudio", Manifest.permission.RECORD_AUDIO, "audio_access_denied"},
                {"startCreateDocument", Manifest.permission.WRITE_EXTERNAL_STORAGE, "read_access_denied"}};
        for (String[] denial : denials) {
            for (boolean rationale : new boolean[]{true, false}) {
                shadowOf(app).denyPermissions(denial[1]);
                // A rationale of true means the user may be asked again (type_denied); false is
                // answered as type_never_ask.
                shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(denial[1], rationale);
                callFlow(denial[0]);
                answerPermissions(PackageManager.PERMISSION_DENIED);
                assertEquals(denial[2] + ":" + (rationale ? "type_denied" : "type_never_ask"), lastAnswer());
                // Everything is granted again so the next case denies only its own permission.
                shadowOf(app).grantPermissions(PERMISSIONS);
            }
        }
    }

    @Test
    public void aCallWhilePendingIsRefusedAndTheFirstCompletesWithItsOwnFile() throws Exception {
        install("camera", MediaStore.ACTION_IMAGE_CAPTURE, null);
        String first = IntentFactory.getDestinationDir(app, "image") + ".jpg";
        call("startCaptureImage", "filePath", first);
        Intent camera = nextStarted();

        call("startCaptureVideo", "filePath", IntentFactory.getDestinationDir(app, "video") + ".mp4");
        // The refusal names the image picker even though the refused call was for video.
        assertEquals("already_active:Image picker is already active", lastAnswer());

        shadowOf(host).receiveResult(camera, Activity.RESULT_OK, null);
        // The refused call did not replace the pending path, so the reply names the first file.
        assertEquals(new File(first).getName(), new JSONObject((String) lastAnswer()).getString("file_name"));
    }

    @Test
    public void theHostsFourButtonsStartTheirFlows() throws Exception {
        install("camera", MediaStore.ACTION_IMAGE_CAPTURE, null);
        install("video", MediaStore.ACTION_VIDEO_CAPTURE, null);
        install("files", Intent.ACTION_GET_CONTENT, "*/*");
        int[] buttons = {IdResIds.imageButtonId, IdResIds.videoButtonId, IdResIds.audioButtonId,
                IdResIds.docButtonId};
        String[] screens = {MediaStore.ACTION_IMAGE_CAPTURE, MediaStore.ACTION_VIDEO_CAPTURE,
                ActRecordAudio.class.getName(), Intent.ACTION_GET_CONTENT};
        for (int i = 0; i < buttons.length; i++) {
            host.findViewById(buttons[i]).performClick();
            Intent started = nextStarted();
            // Each button must start its own flow, and each is cancelled before the next press.
            assertEquals(screens[i], startedScreen(started));
            shadowOf(host).receiveResult(started, Activity.RESULT_CANCELED, null);
        }
        // Four presses leave four log lines under the HostActivity tag.
        assertEquals(4, ShadowLog.getLogsForTag("HostActivity").size());
    }

    @Test
    public void errorPathsAnswerTheirCodes() throws Exception {
        install("files", Intent.ACTION_GET_CONTENT, "*/*");
        call("startFilePicker");
        Uri empty = Uri.parse(FileUtils.resolveFilePath(app, file("picked", "empty.txt", "").getPath()));
        shadowOf(host).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent().setData(empty));
        // A zero-byte pick answers corrupted_file with an empty message.
        assertEquals("corrupted_file:", lastAnswer());

        // Only a GET_CONTENT app is installed, so capture finds no camera and answers
        // device_not_supported.
        call("startCaptureImage", "filePath", IntentFactory.getDestinationDir(app, "image") + ".jpg");
        assertEquals("device_not_supported:", lastAnswer());

        // A document of a provider that has no file path for it.
        call("startCreateDocument", "fileName", "report.pdf", "sourcePath", empty.getPath());
        shadowOf(host).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent().setData(empty));
        // The app's own content uri is neither a file uri nor an external storage document, so
        // getFilePath gives null and the move has no destination.
        assertEquals("PathException:Destination path is null.", lastAnswer());

        call("startScanner");
        assertEquals("not_implemented:Unknown method startScanner", lastAnswer());
    }
}
