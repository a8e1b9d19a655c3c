/*
 * Adapts an Encoder to Glide's DiskCache.Writer: the model and options are captured at
 * construction, and when the disk cache hands over a file, write encodes the model into it and
 * returns the encoder's success flag.
 */
package unnamed;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.cache.DiskCache;

import java.io.File;

public class DiskCacheWriter<DataType> implements DiskCache.Writer {
    public final Encoder<DataType> encoder;
    public final DataType model;
    public final Options options;

    public DiskCacheWriter(Encoder<DataType> encoder, DataType model, Options options) {
        this.encoder = encoder;
        this.model = model;
        this.options = options;
    }

    @Override
    public boolean write(@NonNull File file) {
        return encoder.encode(model, file, options);
    }
}
