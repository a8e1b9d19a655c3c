// Stand-in for the on-device text recognizer (ML Kit's bundled model does not run on this JVM):
// q(image) starts recognising an image and close() frees the recognizer.
package com.google.mlkit.vision.text;

import unnamed.tj4;
import unnamed.yz1;

public interface TextRecognizer extends java.io.Closeable {
    tj4 q(yz1 image);

    @Override
    void close();
}
