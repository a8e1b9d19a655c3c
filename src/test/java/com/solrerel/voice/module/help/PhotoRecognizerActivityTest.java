package com.solrerel.voice.module.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.camera.core.ImageProxy;

import com.king.camera.scan.BaseCameraScan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import unnamed.lm4;

/** The photo recognizer reads a 20-digit number off a camera frame and shows it; other text is passed over. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhotoRecognizerActivityTest {

    /** A camera frame, as CameraX hands it to the scanner's analysis. */
    private static ImageProxy frame(Bitmap image) {
        return (ImageProxy) Proxy.newProxyInstance(ImageProxy.class.getClassLoader(), new Class<?>[]{ImageProxy.class},
                (p, m, a) -> {
                    switch (m.getName()) {
                        case "toBitmap": return image;
                        case "getWidth": return image.getWidth();
                        case "getHeight": return image.getHeight();
                        default: return m.getReturnType() == int.class ? 0 : null;
                    }
                });
    }

    private static boolean shows(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** One camera frame through the scanner's analysis, as CameraX hands it over (the start command's walk uses it too). */
    public static void analyze(PhotoRecognizerActivity screen, Bitmap photo) throws Exception {
        Field f = PhotoRecognizerActivity.class.getDeclaredField("cameraScanner");
        f.setAccessible(true);
        Method analysis = BaseCameraScan.class.getDeclaredMethod("lambda$startCamera$3", ImageProxy.class);
        analysis.setAccessible(true);
        analysis.invoke(f.get(screen), frame(photo));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aCardNumberInTheFrameIsShownAndOtherTextIsNot() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // laid out on the start command's screen: the preview fills it
        PhotoRecognizerActivity screen = Robolectric.buildActivity(PhotoRecognizerActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        Bitmap photo = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);

        lm4.hand("Card 8986 0000", new Rect(10, 120, 150, 150), 0.99f);
        analyze(screen, photo);
        assertEquals(null, ShadowDialog.getLatestDialog());

        lm4.hand("8986 0412 3456 7890 1234", new Rect(10, 120, 150, 150), 0.95f);
        analyze(screen, photo);
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "8986 0412 3456 7890 1234"));
    }
}
