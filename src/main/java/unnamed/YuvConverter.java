/*
 * Converts a three-plane YUV camera frame into one NV21 byte array. Luma rows are copied with
 * their row-stride padding skipped. Then, for each chroma row, the V and U rows are read into
 * scratch arrays and sampled every pixelStride bytes. The out array must hold width*height luma
 * bytes followed by the interleaved chroma; a 640x480 frame writes 307200 luma bytes, then 240
 * rows of 320 V/U pairs.
 */
package unnamed;

import androidx.camera.core.ImageProxy;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public abstract class YuvConverter {
    // Copies the Y plane row by row, then interleaves V and U samples (NV21 layout).
    public static void toNv21(ImageProxy image, byte[] out) {
        ImageProxy.PlaneProxy planeY = image.getPlanes()[0];
        ImageProxy.PlaneProxy planeU = image.getPlanes()[1];
        ImageProxy.PlaneProxy planeV = image.getPlanes()[2];
        ByteBuffer bufferY = planeY.getBuffer();
        ByteBuffer bufferU = planeU.getBuffer();
        ByteBuffer bufferV = planeV.getBuffer();
        ((Buffer) bufferY).rewind();
        ((Buffer) bufferU).rewind();
        ((Buffer) bufferV).rewind();
        int outIdx = 0;
        int ySize = bufferY.remaining();
        for (int row = 0; row < image.getHeight(); row++) {
            bufferY.get(out, outIdx, image.getWidth());
            outIdx += image.getWidth();
            ((Buffer) bufferY).position(Math.min(ySize, (bufferY.position() - image.getWidth()) + planeY.getRowStride()));
        }
        // Chroma is half the resolution on each axis, and odd dimensions round down.
        int rowBytesPerPlane = image.getHeight() / 2;
        int columnBytesPerPlane = image.getWidth() / 2;
        int rowStrideU = planeU.getRowStride();
        int rowStrideV = planeV.getRowStride();
        int pixelStrideU = planeU.getPixelStride();
        int pixelStrideV = planeV.getPixelStride();
        byte[] rowBytesU = new byte[rowStrideU];
        byte[] rowBytesV = new byte[rowStrideV];
        for (int uvRow = 0; uvRow < rowBytesPerPlane; uvRow++) {
            // Each read takes at most one row stride, and fewer bytes on the last row when the
            // buffer ends early.
            bufferV.get(rowBytesV, 0, Math.min(rowStrideV, bufferV.remaining()));
            bufferU.get(rowBytesU, 0, Math.min(rowStrideU, bufferU.remaining()));
            int vIdx = 0;
            int uIdx = 0;
            for (int col = 0; col < columnBytesPerPlane; col++) {
                // The V byte goes to outIdx and the U byte to the slot after it, then outIdx
                // advances by two.
                int nextIdx = outIdx + 1;
                out[outIdx] = rowBytesV[vIdx];
                outIdx = nextIdx + 1;
                out[nextIdx] = rowBytesU[uIdx];
                // The pixel strides decide how far apart the samples are; a stride of 2 reads
                // every other byte of the row.
                vIdx += pixelStrideV;
                uIdx += pixelStrideU;
            }
        }
    }
}
