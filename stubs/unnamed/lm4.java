// Stand-in for the text recognition entry point (ML Kit's bundled model does not run on this
// JVM). A recognizer from a(options) reads the text it is handed: hand(text, box, confidence)
// queues one recognised line, and the next image processed yields the queued lines as one block
// each (none queued: no text). A closed recognizer fails its tasks.
package unnamed;

import android.graphics.Rect;

import com.google.mlkit.vision.text.TextRecognizer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class lm4 {
    private static final List<rl4.b> handed = Collections.synchronizedList(new ArrayList<>());

    public static void hand(String text, Rect box, float confidence) {
        handed.add(new rl4.b(text, confidence, box));
    }

    public static TextRecognizer a(k40 options) {
        return new TextRecognizer() {
            private volatile boolean closed;

            @Override
            public tj4 q(yz1 image) {
                tj4 task = new tj4();
                if (closed) {
                    task.fail(new IllegalStateException("recognizer closed"));
                    return task;
                }
                List<rl4.a> blocks = new ArrayList<>();
                synchronized (handed) {
                    for (rl4.b line : handed) {
                        blocks.add(new rl4.a(Collections.singletonList(line)));
                    }
                    handed.clear();
                }
                task.succeed(new rl4(blocks));
                return task;
            }

            @Override
            public void close() {
                closed = true;
            }
        };
    }
}
