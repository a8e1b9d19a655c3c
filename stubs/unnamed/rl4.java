// Stand-in for the text recognizer's result (ML Kit's model does not run on this JVM): blocks
// (a()) of lines (d()), each line with its text (e()), confidence (d()) and box (a()).
package unnamed;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public final class rl4 {

    public static final class a {
        private final List<b> lines;

        public a(List<b> lines) {
            this.lines = lines;
        }

        public List<b> d() {
            return lines;
        }
    }

    public static final class b {
        private final String text;
        private final float confidence;
        private final Rect box;

        public b(String text, float confidence, Rect box) {
            this.text = text;
            this.confidence = confidence;
            this.box = box;
        }

        public String e() {
            return text;
        }

        public float d() {
            return confidence;
        }

        public Rect a() {
            return box;
        }
    }

    private final List<a> blocks;

    public rl4(List<a> blocks) {
        this.blocks = new ArrayList<>(blocks);
    }

    public List<a> a() {
        return blocks;
    }
}
