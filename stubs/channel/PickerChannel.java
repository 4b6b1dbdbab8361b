// Stand-in for the host app that loads the plug-in: the method channel. The host sends a call with
// invoke; the handler that the plug-in set answers it once through the call's Result.
package channel;

public final class PickerChannel {

    public interface Result {
        void success(Object result);

        void error(String code, String message, Object details);
    }

    public interface CallHandler {
        void onCall(PickerCall call, Result result);
    }

    private CallHandler handler;

    public void setCallHandler(CallHandler handler) {
        this.handler = handler;
    }

    public void invoke(PickerCall call, Result result) {
        handler.onCall(call, result);
    }
}
