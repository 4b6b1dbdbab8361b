/*
 * Sends each channel call to the delegate method of the same name, with the arguments that method
 * takes. The constructor builds one delegate, makes this object the channel's call handler, and
 * makes the delegate the host's listener for activity results and permission answers. A flow that
 * onCall starts is therefore finished by the host calling back into that same delegate. An unknown
 * method name gets a not_implemented error and never reaches the delegate.
 */
package app.picker;

import channel.HostActivity;
import channel.PickerCall;
import channel.PickerChannel;

/**
 * The class the host loads. It creates the delegate, answers each call of the channel with the
 * delegate's method of the same name, and hands the delegate to the host for its results.
 */
public class FilePickerPlugin implements PickerChannel.CallHandler {

    /**
     * This one object both starts each flow from onCall and receives the host's result callbacks.
     */
    private final FilePickerDelegate delegate;

    public FilePickerPlugin(HostActivity host, PickerChannel channel) {
        delegate = new FilePickerDelegate(host, host.getApplicationContext());
        channel.setCallHandler(this);
        // A flow started in onCall is completed through these two listeners, as the tests show
        // when they feed results and permission answers through the host.
        host.setActivityResultListener(delegate);
        host.setPermissionResultListener(delegate);
    }

    @Override
    public void onCall(PickerCall call, PickerChannel.Result result) {
        // Read for every call, but only the seven cases that take a path use it.
        String filePath = call.argument("filePath");
        switch (call.method) {
            case "startFilePicker":
                delegate.startFilePicker(call, result);
                break;
            case "startGalleryPicker":
                delegate.startGalleryPicker(call, result);
                break;
            case "startCaptureImage":
                delegate.startCaptureImage(call, result, filePath);
                break;
            case "startCaptureVideo":
                delegate.startCaptureVideo(call, result, filePath);
                break;
            case "startRecordAudio":
                delegate.startRecordAudio(call, result, filePath);
                break;
            case "getMimeType":
                delegate.getMimeType(call, result, call.argument("uri"));
                break;
            case "startCreateDocument":
                // Document creation uses its own two arguments, the suggested name and the file to
                // move, instead of filePath.
                delegate.startCreateDocument(call, result, call.argument("fileName"), call.argument("sourcePath"));
                break;
            case "startViewerApp":
                delegate.startViewerApp(call, result, filePath);
                break;
            case "startSharingApp":
                delegate.startSharingApp(call, result, filePath);
                break;
            case "startEmailApp":
                delegate.startEmailApp(call, result, filePath);
                break;
            case "startOtherApp":
                delegate.startOtherApp(call, result, filePath);
                break;
            case "startAppSettings":
                delegate.startAppSettings(call, result);
                break;
            default:
                // For example, startScanner is answered with code not_implemented, message
                // "Unknown method startScanner" and no details.
                result.error("not_implemented", "Unknown method " + call.method, null);
        }
    }
}
