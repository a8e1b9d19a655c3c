package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.luck.picture.lib.config.Crop;
import com.luck.picture.lib.engine.CropFileEngine;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Avatar crop for the picker: the largest centred square of the picked image is written to the
 * picker's output address, and the picker is handed the result as a crop screen would.
 */
public class CropEngineFactory {

    public static CropFileEngine create() {
        return (fragment, srcUri, destinationUri, dataSource, requestCode) -> {
            Intent data = new Intent();
            int resultCode = Crop.RESULT_CROP_ERROR;
            try {
                Bitmap source;
                try (InputStream in = fragment.requireContext().getContentResolver().openInputStream(srcUri)) {
                    source = BitmapFactory.decodeStream(in);
                }
                int side = Math.min(source.getWidth(), source.getHeight());
                Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2,
                        (source.getHeight() - side) / 2, side, side);
                try (OutputStream out = fragment.requireContext().getContentResolver().openOutputStream(destinationUri)) {
                    square.compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
                data.putExtra("output", destinationUri);
                data.putExtra(Crop.EXTRA_OUTPUT_IMAGE_WIDTH, side);
                data.putExtra(Crop.EXTRA_OUTPUT_IMAGE_HEIGHT, side);
                data.putExtra(Crop.EXTRA_OUTPUT_CROP_ASPECT_RATIO, 1f);
                resultCode = Activity.RESULT_OK;
            } catch (Exception e) {
                Logger3.error("CropEngine", e.toString());
                data.putExtra(Crop.EXTRA_ERROR, e);
            }
            fragment.onActivityResult(requestCode, resultCode, data);
        };
    }
}
