/*
 * Registers the data URI loader with Glide for String models that produce ByteBuffer data.
 */
package cn.soldalix.groups.utils.datauri;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

import java.nio.ByteBuffer;

@GlideModule
public class DataUriGlideModule extends AppGlideModule {

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // prepend puts this loader ahead of earlier String-to-ByteBuffer loaders, so it is asked
        // first.
        registry.prepend(String.class, ByteBuffer.class, new DataUriModelLoaderFactory());
    }
}
