// Stand-in for the host app that loads the plug-in: how the host hands on its permission results.
package channel;

public interface PermissionResultListener {

    /** Returns true when the listener handled the request code. */
    boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
