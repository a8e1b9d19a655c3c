// Stand-in for the text recognizer's input image (a bitmap and its rotation); ML Kit's model does
// not run on this JVM.
package unnamed;

import android.graphics.Bitmap;

public final class yz1 {

    private yz1(Bitmap bitmap, int rotation) {
    }

    public static yz1 a(Bitmap bitmap, int rotation) {
        return new yz1(bitmap, rotation);
    }
}
