/* Stand-in for a system share helper library (share.system.api, not served): a content Uri for a file through the app's FileProvider. */
package share.system.api;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

public class ShareUris {
    /** The FileProvider authority is "<package>.fileprovider"; without one the file Uri is used. */
    public static Uri getFileUri(Context context, String contentType, File file) {
        try {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        } catch (IllegalArgumentException e) {
            return Uri.fromFile(file);
        }
    }
}
