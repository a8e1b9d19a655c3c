package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import java.util.List;

/**
 * How several avatars are merged into one square picture: up to nine in a grid of up to three
 * columns, with a gap between them on a light background.
 */
public class GridOptions {
    public int size = 180;
    public int gap = 4;
    public int background = Color.rgb(0xDD, 0xDE, 0xE0);

    public Bitmap merge(List<Bitmap> bitmaps) {
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawColor(background);
        int count = Math.min(bitmaps.size(), 9);
        if (count == 0) {
            return out;
        }
        int columns = count == 1 ? 1 : count <= 4 ? 2 : 3;
        int rows = (count + columns - 1) / columns;
        int cell = (size - gap * (columns + 1)) / columns;
        int top = (size - rows * cell - (rows - 1) * gap) / 2;
        for (int i = 0; i < count; i++) {
            int row = i / columns;
            int inRow = row == rows - 1 ? count - row * columns : columns;
            int left = (size - inRow * cell - (inRow - 1) * gap) / 2;
            int x = left + (i % columns) * (cell + gap);
            int y = top + row * (cell + gap);
            Bitmap b = bitmaps.get(i);
            if (b != null) {
                canvas.drawBitmap(b, null, new Rect(x, y, x + cell, y + cell), null);
            }
        }
        return out;
    }
}
