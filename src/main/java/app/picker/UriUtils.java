package app.picker;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;

import java.io.File;

/**
 * Names and file paths of the uris that other apps return.
 */
final class UriUtils {

    /**
     * The provider's display name of the uri, else its last segment.
     */
    static String getDisplayName(Context context, Uri uri) {
        // query may return null; try-with-resources skips the close for a null cursor.
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            // The projection has one column, so it is at index 0.
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0))
                return cursor.getString(0);
        }
        // The fallback can be a document id rather than a file name, or null.
        return uri.getLastPathSegment();
    }

    /**
     * The file path of a file uri or of a document of the external storage's primary volume;
     * null for any other uri.
     */
    static String getFilePath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme()))
            return uri.getPath();
        if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
            // Ids look like "primary:Download/final"; the limit of 2 keeps any later colons in the
            // path.
            String[] split = DocumentsContract.getDocumentId(uri).split(":", 2);
            // Only the primary volume maps to the external storage folder; another volume, or an
            // id with no colon, gives null.
            if ("primary".equalsIgnoreCase(split[0]) && split.length == 2)
                return new File(Environment.getExternalStorageDirectory(), split[1]).getPath();
        }
        return null;
    }
}
