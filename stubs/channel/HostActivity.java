// Stand-in for the host app that loads the plug-in: it owns the channel, loads FilePickerPlugin,
// hands its activity and permission results to the listeners that the plug-in gave it, and shows
// the picker screen, whose four buttons send calls and log each answer.
package channel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import app.picker.FilePickerPlugin;
import app.picker.IdResIds;
import app.picker.IntentFactory;
import app.picker.LayoutResIds;

public class HostActivity extends Activity {

    public final PickerChannel channel = new PickerChannel();
    private ActivityResultListener activityResultListener;
    private PermissionResultListener permissionResultListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new FilePickerPlugin(this, channel);
        setContentView(LayoutResIds.primaryLayoutId);
        findViewById(IdResIds.imageButtonId).setOnClickListener(v -> send("startCaptureImage", "image", ".jpg"));
        findViewById(IdResIds.videoButtonId).setOnClickListener(v -> send("startCaptureVideo", "video", ".mp4"));
        findViewById(IdResIds.audioButtonId).setOnClickListener(v -> send("startRecordAudio", "audio", ".mp3"));
        findViewById(IdResIds.docButtonId).setOnClickListener(v -> send("startFilePicker", null, null));
    }

    private void send(String method, String type, String extension) {
        Map<String, Object> arguments = new HashMap<>();
        if (type != null) {
            arguments.put("filePath", IntentFactory.getDestinationDir(this, type) + extension);
        }
        channel.invoke(new PickerCall(method, arguments), new PickerChannel.Result() {
            @Override
            public void success(Object result) {
                Log.i("HostActivity", method + ": " + result);
            }

            @Override
            public void error(String code, String message, Object details) {
                Log.i("HostActivity", method + " error " + code + ": " + message);
            }
        });
    }

    public void setActivityResultListener(ActivityResultListener listener) {
        activityResultListener = listener;
    }

    public void setPermissionResultListener(PermissionResultListener listener) {
        permissionResultListener = listener;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        activityResultListener.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        permissionResultListener.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
