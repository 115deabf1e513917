package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;

/**
 * Base of the publish screens whose message is the pictures of the phone (the gallery share):
 * the publish form of PublishMessageFragment with a button (R.id.pick_image) that opens the image
 * picker; the chosen pictures join the message as they do from the message bar.
 */
public abstract class BaseMediaFragment extends PublishMessageFragment {

    protected static final int REQUEST_PICK_MEDIA = 301;

    @Override
    protected int getLayoutResId() {
        return R.layout.publish_media;
    }

    @Override
    protected int getTitleResId() {
        return R.string.publish_media_title;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.pick_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openImagePicker(REQUEST_PICK_MEDIA);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PICK_MEDIA) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                onImagesSelected(data);
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
