package unnamed;

import androidx.camera.core.CameraSelector;

import com.king.camera.scan.config.CameraConfig;
import com.solrerel.voice.util.AppUtils;

/** Camera setup of the QR scanner: the front lens on devices set to use it, else the default. */
public class ScanCameraConfig extends CameraConfig {
    @Override
    public CameraSelector options(CameraSelector.Builder builder) {
        if (AppUtils.useFrontCamera()) {
            builder.requireLensFacing(CameraSelector.LENS_FACING_FRONT);
        }
        return super.options(builder);
    }
}
