/* Stand-in for a system share helper library (share.system.api, not served): builds and starts the system share chooser. */
package share.system.api.builder;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class ShareIntentBuilder {
    private final Activity activity;
    private String contentType = "text/plain";
    private Uri fileUri;
    private String title;

    public ShareIntentBuilder(Activity activity) {
        this.activity = activity;
    }

    public ShareIntentBuilder setContentType(String contentType) {
        this.contentType = contentType;
        return this;
    }

    public ShareIntentBuilder setFileUri(Uri fileUri) {
        this.fileUri = fileUri;
        return this;
    }

    public ShareIntentBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareIntentBuilder build() {
        return this;
    }

    public void share() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(contentType);
        if (fileUri != null) {
            intent.putExtra(Intent.EXTRA_STREAM, fileUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        activity.startActivity(Intent.createChooser(intent, title));
    }
}
