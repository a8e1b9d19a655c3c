package unnamed;

import androidx.fragment.app.Fragment;

import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnMediaEditInterceptListener;

/**
 * The picture selector's "edit" step. No image editor is part of the app, so a picked picture
 * is sent as it was chosen.
 */
public class EditMediaInterceptFactory {

    public static OnMediaEditInterceptListener create() {
        return (Fragment fragment, LocalMedia media, int requestCode) -> {
        };
    }
}
