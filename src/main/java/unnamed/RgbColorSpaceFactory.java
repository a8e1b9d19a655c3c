/*
 * A thin helper that builds an android.graphics.ColorSpace.Rgb by passing the name, primaries,
 * white point and transfer parameters straight to its constructor.
 */
package unnamed;

import android.graphics.ColorSpace;

public abstract class RgbColorSpaceFactory {
    public static ColorSpace.Rgb createRgb(String name, float[] primaries, float[] whitePoint, ColorSpace.Rgb.TransferParameters transferParameters) {
        return new ColorSpace.Rgb(name, primaries, whitePoint, transferParameters);
    }
}
