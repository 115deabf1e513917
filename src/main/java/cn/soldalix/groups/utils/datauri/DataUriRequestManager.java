/*
 * RequestManager subtype that hands out DataUriRequestBuilder instances and keeps its request
 * options as DataUriRequestOptions. The as override is where the builders are made. The asBitmap,
 * asDrawable, asGif, downloadOnly and load overrides only cast what the inherited methods return.
 */
package cn.soldalix.groups.utils.datauri;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

public class DataUriRequestManager extends RequestManager {

    public DataUriRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode) {
        super(glide, lifecycle, treeNode);
    }

    @Override
    public DataUriRequestBuilder<Bitmap> asBitmap() {
        // The cast depends on the inherited method building its request through the as override
        // below.
        return (DataUriRequestBuilder<Bitmap>) super.asBitmap();
    }

    @Override
    public DataUriRequestBuilder<Drawable> asDrawable() {
        return (DataUriRequestBuilder<Drawable>) super.asDrawable();
    }

    @Override
    public DataUriRequestBuilder<GifDrawable> asGif() {
        return (DataUriRequestBuilder<GifDrawable>) super.asGif();
    }

    @Override
    public DataUriRequestBuilder<File> downloadOnly() {
        return (DataUriRequestBuilder<File>) super.downloadOnly();
    }

    @Override
    public <ResourceType> DataUriRequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
        // No cast is needed here, since the builder subtype is constructed directly with this
        // manager as its owner.
        return new DataUriRequestBuilder<>(glide, this, resourceClass);
    }

    @Override
    public DataUriRequestBuilder<Drawable> load(Object model) {
        return (DataUriRequestBuilder<Drawable>) super.load(model);
    }

    @Override
    protected void setRequestOptions(@NonNull RequestOptions toSet) {
        // 其他类型的选项先合并到DataUriRequestOptions中
        if (toSet instanceof DataUriRequestOptions) {
            super.setRequestOptions(toSet);
        } else {
            // Applying toSet onto a fresh DataUriRequestOptions copies its settings into the
            // subtype, so the stored options keep working with DataUriRequestOptions methods that
            // cast their results.
            super.setRequestOptions(new DataUriRequestOptions().apply(toSet));
        }
    }
}
