/*
 * Fills the inherited loader list with documents found by MediaQuery.DocumentQuery, using a
 * document icon and an empty-file message.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.v4.content.Loader;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.loader.MediaQuery;
import cn.soldalix.groups.utils.FragmentName;

import java.util.ArrayList;

/**
 * 选择文件
 */
@FragmentName("FileChooseDocumentFragment")
public class FileChooseDocumentFragment extends BaseLoaderListFragment {

    private MediaQuery.DocumentQuery documentLoader;

    @Override
    protected int getIconRes() {
        return R.drawable.ico_documet;
    }

    @Override
    protected int getEmptyTextRes() {
        return R.string.empty_file_title;
    }

    @Override
    public Loader<ArrayList<MediaQuery.MediaItem>> onCreateLoader(int id, Bundle args) {
        // Loader id 1 keeps a single DocumentQuery: the first call creates it, and later calls
        // mark its content changed so it loads again. Other ids go to the base class.
        if (id == 1) {
            if (documentLoader == null) {
                documentLoader = new MediaQuery.DocumentQuery(getActivity());
            } else {
                documentLoader.onContentChanged();
            }
            return documentLoader;
        }
        return super.onCreateLoader(id, args);
    }
}
