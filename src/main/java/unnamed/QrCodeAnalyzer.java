package unnamed;

import androidx.camera.core.ImageProxy;

import com.google.zxing.PlanarYUVLuminanceSource;
import com.king.camera.scan.AnalyzeResult;
import com.king.camera.scan.FrameMetadata;
import com.king.camera.scan.analyze.Analyzer;

import java.nio.ByteBuffer;
import java.util.List;

/** Analyzer of the camera scanner: decodes the QR codes in a frame's luminance plane (zxing). */
public class QrCodeAnalyzer implements Analyzer<List<String>> {

    @Override
    public void analyze(ImageProxy image, OnAnalyzeListener<List<String>> listener) {
        int width = image.getWidth();
        int height = image.getHeight();
        ImageProxy.PlaneProxy plane = image.getPlanes()[0];
        ByteBuffer buffer = plane.getBuffer();
        int rowStride = plane.getRowStride();
        byte[] luminance = new byte[width * height];
        for (int row = 0; row < height; row++) {
            buffer.position(row * rowStride);
            buffer.get(luminance, row * width, width);
        }
        List<String> texts = QrCodeDetector.decode(
                new PlanarYUVLuminanceSource(luminance, width, height, 0, 0, width, height, false));
        if (texts.isEmpty()) {
            listener.onFailure(null);
        } else {
            FrameMetadata metadata = new FrameMetadata(width, height, image.getImageInfo().getRotationDegrees());
            listener.onSuccess(new AnalyzeResult<>(luminance, image.getFormat(), metadata, texts));
        }
    }
}
