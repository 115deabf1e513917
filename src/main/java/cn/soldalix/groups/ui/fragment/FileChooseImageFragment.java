/*
 * Supplies the image tab of the file chooser: the base list runs the loader created here and shows
 * its media items with the image icon, or the image empty text when nothing loads.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.v4.content.Loader;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.loader.MediaQuery;
import cn.soldalix.groups.utils.FragmentName;

import java.util.ArrayList;

/**
 * The image tab of the file chooser: the device's images.
 */
@FragmentName("FileChooseImageFragment")
public class FileChooseImageFragment extends BaseLoaderListFragment {

    @Override
    protected int getIconRes() {
        return R.drawable.ico_image;
    }

    @Override
    protected int getEmptyTextRes() {
        return R.string.empty_image_title;
    }

    @Override
    public Loader<ArrayList<MediaQuery.MediaItem>> onCreateLoader(int id, Bundle args) {
        // A new image query is built for each loader the base list creates, tied to the hosting
        // activity.
        return new MediaQuery.ImageQuery(getActivity());
    }
}
