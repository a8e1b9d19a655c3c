package unnamed;

import android.content.Context;
import android.widget.ImageView;

import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the full-screen previewer on the pictures and videos of a chat, at the one tapped; the
 * previewer pages through the others.
 */
public class MediaPreview {

    public static void show(Context context, List<? extends MediaItem> items, int position, ImageView from) {
        if (items == null || items.isEmpty()) {
            return;
        }
        ArrayList<LocalMedia> medias = new ArrayList<>();
        for (MediaItem item : items) {
            String mime = item.isVideo() ? "video/mp4" : "image/jpeg";
            String path = item.getPath();
            boolean remote = path != null && (path.startsWith("http://") || path.startsWith("https://"));
            medias.add(remote ? LocalMedia.generateHttpAsLocalMedia(path, mime) : LocalMedia.generateLocalMedia(path, mime));
        }
        int start = position < 0 || position >= medias.size() ? 0 : position;
        PictureSelector.create(context).openPreview()
                .setImageEngine(ImageEngineFactory.create())
                .startActivityPreview(start, false, medias);
    }
}
