package unnamed;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.multi.qrcode.QRCodeMultiReader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/** Finds and decodes the QR codes in an image (zxing); the texts in the order found, empty when none. */
public class QrCodeDetector {
    static final Map<DecodeHintType, Object> HINTS = new EnumMap<>(DecodeHintType.class);

    static {
        HINTS.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        HINTS.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        HINTS.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
    }

    public static List<String> decode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return decode(new RGBLuminanceSource(width, height, pixels));
    }

    static List<String> decode(LuminanceSource source) {
        List<String> texts = new ArrayList<>();
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(source));
        try {
            for (Result result : new QRCodeMultiReader().decodeMultiple(binary, HINTS)) {
                texts.add(result.getText());
            }
        } catch (NotFoundException e) {
            try {
                texts.add(new QRCodeReader().decode(binary, HINTS).getText());
            } catch (Exception ignored) {
                // no QR code in the image
            }
        }
        return texts;
    }
}
