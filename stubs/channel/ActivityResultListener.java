// Stand-in for the host app that loads the plug-in: how the host hands on its activity results.
package channel;

import android.content.Intent;

public interface ActivityResultListener {

    /** Returns true when the listener handled the request code. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
