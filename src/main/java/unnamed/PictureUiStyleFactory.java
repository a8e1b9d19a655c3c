package unnamed;

import com.luck.picture.lib.style.PictureSelectorStyle;

/** The look of the image picker: PictureSelector's own style. */
public class PictureUiStyleFactory {
    public static PictureSelectorStyle create() {
        return new PictureSelectorStyle();
    }

    public static PictureSelectorStyle createStyle() {
        return create();
    }
}
