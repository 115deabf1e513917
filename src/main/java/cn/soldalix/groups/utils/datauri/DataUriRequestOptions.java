package cn.soldalix.groups.utils.datauri;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * Overrides chained option methods so they return DataUriRequestOptions, which lets a chain
 * started on this type keep it. Each cast holds only while the superclass returns this instance or
 * a copy of the same runtime class; anything else throws ClassCastException.
 */
public final class DataUriRequestOptions extends RequestOptions {

    @Override
    public DataUriRequestOptions D() {
        // Calls super for its effect and returns this directly instead of casting the result.
        super.D();
        return this;
    }

    @Override
     public DataUriRequestOptions E() {
        return (DataUriRequestOptions) super.E();
    }

    @Override
     public DataUriRequestOptions F() {
        return (DataUriRequestOptions) super.F();
    }

    @Override
     public DataUriRequestOptions G() {
        return (DataUriRequestOptions) super.G();
    }

    @Override
     public DataUriRequestOptions d() {
        return (DataUriRequestOptions) super.d();
    }

    @Override
     public DataUriRequestOptions c(int id) {
        return (DataUriRequestOptions) super.c(id);
    }

    @Override
     public DataUriRequestOptions clone() {
        // The cast holds as long as the superclass clone keeps the runtime class, as Object.clone
        // does.
        return (DataUriRequestOptions) super.clone();
    }

    @Override
     public DataUriRequestOptions b(int resourceId) {
        return (DataUriRequestOptions) super.b(resourceId);
    }

    @Override
    public DataUriRequestOptions c() {
        return (DataUriRequestOptions) super.c();
    }

    @Override
    public DataUriRequestOptions b() {
        return (DataUriRequestOptions) super.b();
    }

    @Override
     public DataUriRequestOptions b(Transformation<Bitmap> transformation) {
        return (DataUriRequestOptions) super.b(transformation);
    }

    @Override
     public DataUriRequestOptions sizeMultiplier(float sizeMultiplier) {
        return (DataUriRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
     public DataUriRequestOptions diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        return (DataUriRequestOptions) super.diskCacheStrategy(diskCacheStrategy);
    }

    @Override
     public DataUriRequestOptions priority(Priority priority) {
        return (DataUriRequestOptions) super.priority(priority);
    }

    @Override
     public DataUriRequestOptions a(boolean onlyRetrieveFromCache) {
        return (DataUriRequestOptions) super.a(onlyRetrieveFromCache);
    }

    @Override
     public DataUriRequestOptions override(int overrideWidth, int overrideHeight) {
        return (DataUriRequestOptions) super.override(overrideWidth, overrideHeight);
    }

    @Override
     public DataUriRequestOptions signature(Key signature) {
        return (DataUriRequestOptions) super.signature(signature);
    }

    @Override
     public <T> DataUriRequestOptions set(Option<T> option, T value) {
        return (DataUriRequestOptions) super.set(option, value);
    }

    @Override
     public DataUriRequestOptions decode(Class<?> decodeClass) {
        return (DataUriRequestOptions) super.decode(decodeClass);
    }

    @Override
     public DataUriRequestOptions a(int id) {
        return (DataUriRequestOptions) super.a(id);
    }

    @Override
     public DataUriRequestOptions downsample(DownsampleStrategy strategy) {
        return (DataUriRequestOptions) super.downsample(strategy);
    }

    @Override
     public DataUriRequestOptions a(Transformation<Bitmap> transformation) {
        return (DataUriRequestOptions) super.a(transformation);
    }

    @Override
     public <T> DataUriRequestOptions a(Class<T> resourceClass, Transformation<T> transformation) {
        return (DataUriRequestOptions) super.a(resourceClass, transformation);
    }

    @Override
     public DataUriRequestOptions apply(RequestOptions other) {
        // DataUriRequestManager.setRequestOptions uses this to merge options of another class into
        // a fresh instance of this class.
        return (DataUriRequestOptions) super.apply(other);
    }

    @Override
     public DataUriRequestOptions a() {
        return (DataUriRequestOptions) super.a();
    }

}
