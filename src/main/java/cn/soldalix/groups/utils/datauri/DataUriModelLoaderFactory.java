/*
 * Factory that Glide calls to create the data URI loader. The loader holds no state, so each build
 * returns a new one and teardown has nothing to release.
 */
package cn.soldalix.groups.utils.datauri;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.nio.ByteBuffer;

public class DataUriModelLoaderFactory implements ModelLoaderFactory<String, ByteBuffer> {

    @Override
    public ModelLoader<String, ByteBuffer> build(MultiModelLoaderFactory multiFactory) {
        return new DataUriModelLoader();
    }

    @Override
    public void teardown() {
    }
}
