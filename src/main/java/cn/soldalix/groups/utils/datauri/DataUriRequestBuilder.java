/*
 * Glide request builder subtype whose overrides keep returning DataUriRequestBuilder, so chained
 * calls stay typed as this class. Each override delegates to Glide's RequestBuilder and adds no
 * behaviour of its own.
 */
package cn.soldalix.groups.utils.datauri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

public class DataUriRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> {

    DataUriRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass) {
        super(glide, requestManager, transcodeClass);
    }

    @Override
     public DataUriRequestBuilder<TranscodeType> clone() {
        // The cast holds because Object.clone keeps the builder's runtime class.
        return (DataUriRequestBuilder<TranscodeType>) super.clone();
    }

    @Override
    public DataUriRequestBuilder<TranscodeType> apply(RequestOptions requestOptions) {
        // The result of super is dropped and this is returned, so the chain continues on the same
        // builder.
        super.apply(requestOptions);
        return this;
    }

    @Override
    public DataUriRequestBuilder<TranscodeType> transition(TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        super.transition(transitionOptions);
        return this;
    }

    @Override
    public DataUriRequestBuilder<TranscodeType> listener(RequestListener<TranscodeType> requestListener) {
        super.listener(requestListener);
        return this;
    }

    @Override
    public DataUriRequestBuilder<TranscodeType> load(Object model) {
        super.load(model);
        return this;
    }

    @Override
    public DataUriRequestBuilder<TranscodeType> load(String s) {
        super.load(s);
        return this;
    }

    @Override
    public DataUriRequestBuilder<TranscodeType> load(Integer resourceId) {
        // Unlike the other load overloads, this one casts the result of super, which relies on
        // that result being this builder.
        return (DataUriRequestBuilder<TranscodeType>) super.load(resourceId);
    }
}
