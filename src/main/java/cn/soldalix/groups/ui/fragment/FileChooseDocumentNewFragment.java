package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.v4.content.Loader;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.loader.MediaQuery;
import cn.soldalix.groups.utils.FragmentName;

import java.util.ArrayList;

/**
 * A document tab of the column file chooser: the documents of one type (0, 1 or 2 as the chooser
 * sets them), presentations only when the chooser picks presentations.
 */
@FragmentName("FileChooseDocumentNewFragment")
public class FileChooseDocumentNewFragment extends BaseLoaderListFragment {

    private int documentType;

    public void setDocumentType(int documentType) {
        this.documentType = documentType;
    }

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
        return new MediaQuery.DocumentQuery(getActivity(), selectPpt ? 2 : documentType);
    }
}
