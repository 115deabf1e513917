/*
 * RequestOptions subtype that re-declares Glide's option setters with DataUriRequestOptions as the
 * return type. A chain of option calls therefore keeps this type and can be passed wherever the
 * subtype is expected. None of the overrides adds behaviour: each one delegates to RequestOptions
 * and either returns this or casts the inherited result back to the subtype. DataUriRequestManager
 * stores its options as this type.
 */
package cn.soldalix.groups.utils.datauri;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

public final class DataUriRequestOptions extends RequestOptions {

    @Override
    public DataUriRequestOptions lock() {
        // The return value of super.lock is ignored and this is returned, so the result is the
        // same locked object.
        super.lock();
        return this;
    }

    @Override
     public DataUriRequestOptions autoClone() {
        // The cast relies on the inherited result being either this object or a clone of it, and a
        // clone keeps the runtime class.
        return (DataUriRequestOptions) super.autoClone();
    }

    @Override
     public DataUriRequestOptions dontTransform() {
        return (DataUriRequestOptions) super.dontTransform();
    }

    @Override
     public DataUriRequestOptions centerInside() {
        return (DataUriRequestOptions) super.centerInside();
    }

    @Override
     public DataUriRequestOptions fitCenter() {
        return (DataUriRequestOptions) super.fitCenter();
    }

    @Override
     public DataUriRequestOptions placeholder(int id) {
        return (DataUriRequestOptions) super.placeholder(id);
    }

    @Override
     public DataUriRequestOptions clone() {
        // Object.clone copies the runtime class, so a clone of a DataUriRequestOptions can be cast
        // back to it.
        return (DataUriRequestOptions) super.clone();
    }

    @Override
     public DataUriRequestOptions error(int resourceId) {
        return (DataUriRequestOptions) super.error(resourceId);
    }

    @Override
    public DataUriRequestOptions centerCrop() {
        // Like the other transform presets, this only forwards to super. The cast depends on super
        // returning this options object or its automatically created clone.
        return (DataUriRequestOptions) super.centerCrop();
    }

    @Override
    public DataUriRequestOptions dontAnimate() {
        return (DataUriRequestOptions) super.dontAnimate();
    }

    @Override
     public DataUriRequestOptions transform(Transformation<Bitmap> transformation) {
        return (DataUriRequestOptions) super.transform(transformation);
    }

    @Override
     public DataUriRequestOptions sizeMultiplier(float sizeMultiplier) {
        return (DataUriRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
     public DataUriRequestOptions diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        // The strategy is handed on unchanged, so a chain such as diskCacheStrategy followed by
        // priority keeps the subtype at each step.
        return (DataUriRequestOptions) super.diskCacheStrategy(diskCacheStrategy);
    }

    @Override
     public DataUriRequestOptions priority(Priority priority) {
        return (DataUriRequestOptions) super.priority(priority);
    }

    @Override
     public DataUriRequestOptions onlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
        return (DataUriRequestOptions) super.onlyRetrieveFromCache(onlyRetrieveFromCache);
    }

    @Override
     public DataUriRequestOptions override(int overrideWidth, int overrideHeight) {
        // Width and height pass straight through to RequestOptions; this class adds no range
        // checks of its own.
        return (DataUriRequestOptions) super.override(overrideWidth, overrideHeight);
    }

    @Override
     public DataUriRequestOptions signature(Key signature) {
        return (DataUriRequestOptions) super.signature(signature);
    }

    @Override
     public <T> DataUriRequestOptions set(Option<T> option, T value) {
        // The method is generic over the option's value type T, so the compiler requires the value
        // to match the Option's declared type.
        return (DataUriRequestOptions) super.set(option, value);
    }

    @Override
     public DataUriRequestOptions decode(Class<?> decodeClass) {
        return (DataUriRequestOptions) super.decode(decodeClass);
    }

    @Override
     public DataUriRequestOptions encodeQuality(int id) {
        return (DataUriRequestOptions) super.encodeQuality(id);
    }

    @Override
     public DataUriRequestOptions downsample(DownsampleStrategy strategy) {
        return (DataUriRequestOptions) super.downsample(strategy);
    }

    @Override
     public DataUriRequestOptions optionalTransform(Transformation<Bitmap> transformation) {
        return (DataUriRequestOptions) super.optionalTransform(transformation);
    }

    @Override
     public <T> DataUriRequestOptions optionalTransform(Class<T> resourceClass, Transformation<T> transformation) {
        return (DataUriRequestOptions) super.optionalTransform(resourceClass, transformation);
    }

    @Override
     public DataUriRequestOptions apply(RequestOptions other) {
        // DataUriRequestManager uses this to copy the settings of a plain RequestOptions onto a
        // new object of this type.
        return (DataUriRequestOptions) super.apply(other);
    }

    @Override
     public DataUriRequestOptions circleCrop() {
        return (DataUriRequestOptions) super.circleCrop();
    }

}
