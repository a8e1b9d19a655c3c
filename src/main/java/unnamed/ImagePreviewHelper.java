package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import java.util.List;

/**
 * Shows the first image of the list (an avatar) in the system image viewer.
 */
public final class ImagePreviewHelper {

    public static void preview(Context context, List urls, View sourceView) {
        if (urls == null || urls.isEmpty() || TextUtils.isEmpty((CharSequence) urls.get(0))) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse((String) urls.get(0)), "image/*");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtil.error(e.toString());
        }
    }
}
