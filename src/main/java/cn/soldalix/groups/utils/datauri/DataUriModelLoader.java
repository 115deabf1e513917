/*
 * Claims string models that are data URIs and gives Glide a fetcher and a cache key for each of
 * them.
 */
package cn.soldalix.groups.utils.datauri;

import android.support.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.signature.ObjectKey;

import java.nio.ByteBuffer;

public final class DataUriModelLoader implements ModelLoader<String, ByteBuffer> {

    @Nullable
    @Override
    public LoadData<ByteBuffer> buildLoadData(String model, int width, int height, Options options) {
        // The whole URI text is the cache key; width, height and options are ignored.
        return new LoadData<>(
                new ObjectKey(model),
                new DataUriFetcher(model)
        );
    }

    @Override
    public boolean handles(String model) {
        return model.startsWith("data:");
    }

}
