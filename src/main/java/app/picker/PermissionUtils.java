package app.picker;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * Tells whether the permissions of the audio recording are still to be asked for.
 */
final class PermissionUtils {

    /**
     * True when the microphone or the storage write permission is not yet granted; a recording
     * needs both.
     */
    static boolean isAudioPermissionRequired(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
    }
}
