// Stand-in for the host app that loads the plug-in: one call on the channel, its method name and
// its named arguments.
package channel;

import java.util.Map;

public final class PickerCall {

    public final String method;
    private final Map<String, Object> arguments;

    public PickerCall(String method, Map<String, Object> arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        return (T) arguments.get(key);
    }
}
