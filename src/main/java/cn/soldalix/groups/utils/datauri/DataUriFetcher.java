/*
 * Glide fetcher that turns a data URI string into raw bytes. It takes the text after the first
 * comma, Base64-decodes it, and hands the bytes to Glide synchronously, reported as a local
 * source.
 */
package cn.soldalix.groups.utils.datauri;

import android.support.annotation.NonNull;
import android.util.Base64;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;

import java.nio.ByteBuffer;

public class DataUriFetcher implements DataFetcher<ByteBuffer> {

    private final String dataUri;

    DataUriFetcher(String dataUri) {
        this.dataUri = dataUri;
    }

    private String getPayload() {
        // With no comma, indexOf gives -1, so the whole string is decoded as the payload.
        final int commaIndex = dataUri.indexOf(',');
        return dataUri.substring(commaIndex + 1);
    }

    @Override
    public void loadData(Priority priority, DataCallback<? super ByteBuffer> callback) {
        // Invalid Base64 makes Base64.decode throw before the callback is reached.
        final byte[] decode = Base64.decode(getPayload(), Base64.DEFAULT);
        callback.onDataReady(ByteBuffer.wrap(decode));
    }

    @Override
    public void cleanup() {
        // nothing to cleanup
    }

    @Override
    public void cancel() {
        // can't cancel
    }

    @NonNull
    @Override
    public Class<ByteBuffer> getDataClass() {
        return ByteBuffer.class;
    }

    @NonNull
    @Override
    public DataSource getDataSource() {
        return DataSource.LOCAL;
    }
}
