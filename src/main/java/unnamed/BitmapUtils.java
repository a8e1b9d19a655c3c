/*
 * Renders a row of overlapping circular avatars onto a canvas. drawStack caps the count with
 * StackLayout and asks it for scale offsets. drawStackWithOffsets then scales each bitmap to the
 * target size, positions it with StackLayout.offsetFor and passes it to cropCircle with that
 * slot's arc angle. cropCircle masks the bitmap to a circle. For any angle other than 360, it also
 * clears a second circle to leave room for the neighbouring avatar.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import java.util.List;

public abstract class BitmapUtils {
    public static final Bitmap cropCircle(Bitmap bitmap, int width, int height, int arcAngle, float arcOffset) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        // The circle's centre and radius both come from width, so the mask assumes a square
        // bitmap; height is used only as the pivot of the later rotation.
        float radius = (float) Math.round(width / 2.0f);
        canvas.drawCircle(radius, radius, radius, paint);
        // SRC_IN keeps bitmap pixels only where the circle was drawn and leaves the rest
        // transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        if (arcAngle != 360) {
            // Cut away the part covered by the neighbouring avatar
            Matrix matrix = new Matrix();
            matrix.setRotate(arcAngle, width / 2, height / 2);
            canvas.setMatrix(matrix);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            // The cleared circle has the same radius and is centred at width*(1.5-arcOffset), then
            // rotated by arcAngle about the centre. For width 100 and arcOffset 0.5 it sits at
            // x=100, the right edge, before rotation.
            canvas.drawCircle(width * (1.5f - arcOffset), radius, radius, paint);
        }
        return output;
    }

    public static final void drawStack(Canvas canvas, int size, List<? extends Bitmap> avatars, float arcOffset) {
        if (avatars == null) {
            return;
        }
        int avatarCount = Math.min(avatars.size(), StackLayout.maxCount());
        drawStackWithOffsets(canvas, size, avatars, avatarCount, StackLayout.scaleOffsets(avatarCount), arcOffset);
    }

    public static final void drawStackWithOffsets(Canvas canvas, int size, List<? extends Bitmap> avatars, int avatarCount, float[] offsets, float arcOffset) {
        if (avatars == null) {
            return;
        }
        float[] arcAngles = StackLayout.arcAngles(avatarCount);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Matrix matrix = new Matrix();
        // offsets[0] acts as a uniform scale, applied after each avatar's own scaling to size by
        // size.
        matrix.postScale(offsets[0], offsets[0]);
        canvas.save();
        for (int i = 0; i < avatars.size(); i++) {
            Bitmap userBitmap = (Bitmap) avatars.get(i);
            Matrix avatarMatrix = new Matrix();
            avatarMatrix.postScale((float) size / userBitmap.getWidth(), (float) size / userBitmap.getHeight());
            // Each avatar's translate is undone by the matching restore, so every offset is
            // measured from the same origin rather than accumulating.
            canvas.save();
            avatarMatrix.postConcat(matrix);
            float[] offset = StackLayout.offsetFor(avatarCount, i, (float) size, offsets);
            canvas.translate(offset[0], offset[1]);
            Bitmap bitmapFinal = Bitmap.createBitmap(userBitmap, 0, 0, userBitmap.getWidth(), userBitmap.getHeight(), avatarMatrix, true);
            Bitmap bitmapCroppedFinal = cropCircle(bitmapFinal, bitmapFinal.getWidth(), bitmapFinal.getHeight(), (int) arcAngles[i], arcOffset);
            canvas.drawBitmap(bitmapCroppedFinal, 0.0f, 0.0f, paint);
            canvas.restore();
        }
        canvas.restore();
    }
}
