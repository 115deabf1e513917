package cn.soldalix.groups.utils;

import android.content.Context;

import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.Reply;

/**
 * Uploads the local media of a reply before the reply is sent: the media go through a
 * MediaUploader from the given position on, and the reply gets back the media with their server
 * ids. The callback hears the reply and the position reached, so that a failed upload can go on
 * from there.
 */
public class ReplySubmitter implements MediaUploader.UploadCallback {

    public interface Callback {
        void onReplySaved(Reply reply, int index);

        void onReplyFailed(Reply reply, int index);
    }

    private final Reply reply;
    private final Callback callback;

    public ReplySubmitter(Context context, Reply reply, int index, Callback callback) {
        this.reply = reply;
        this.callback = callback;
        Message message = new Message();
        message.setMedias(reply.getMedias());
        new MediaUploader(context, message, index, this);
    }

    @Override
    public void onAllUploaded(Message message, int index) {
        reply.setMedias(message.getMedias());
        if (callback != null) {
            callback.onReplySaved(reply, index);
        }
    }

    @Override
    public void onUploadFailed(Message message, int index) {
        reply.setMedias(message.getMedias());
        if (callback != null) {
            callback.onReplyFailed(reply, index);
        }
    }

    @Override
    public void onProgress(int progress) {
    }
}
