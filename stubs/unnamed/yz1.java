// Stand-in for the text recognizer's input image; ML Kit's model does not run on this JVM. Made
// from a bitmap and its rotation, it keeps neither: the stand-in recognizer (lm4) reads no image.
package unnamed;

import android.graphics.Bitmap;

public final class yz1 {

    private yz1(Bitmap bitmap, int rotation) {
    }

    public static yz1 a(Bitmap bitmap, int rotation) {
        return new yz1(bitmap, rotation);
    }
}
