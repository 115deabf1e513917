/*
 * Lets the user browse the external storage root or /system and either pick a file, whose path
 * goes back as the "file_path" result extra, or pick the folder being browsed as a save location.
 * The arguments written by the factory methods are read in onCreate. The views are wired in
 * onViewCreated, and the first listing is loaded in onActivityCreated, but only when external
 * storage is mounted. Each folder tap pushes a PathEntry holding the scroll position and the
 * folder path onto pathStack. onBackPressed, reached by a back press or by tapping the parent row,
 * pops that entry, reloads the folder's parent and restores its scroll. loadFiles fills
 * FileAdapter with the parent row first, then folders, then files, and the row type of each
 * FileItem selects its layout.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.AlertDialogExt;
import cn.soldalix.groups.utils.BackPressListener;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.UiUtils;
import cn.soldalix.groups.utils.Utility;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

@FragmentName("FileChooserFragment")
public class FileChooserFragment extends BaseFragment2 implements View.OnClickListener,
        android.widget.AdapterView.OnItemClickListener, BackPressListener {

    /*响应到文件最大限制*/
    private static final long FILE_MAX = 30 * 1024 * 1024;

    /**
     * Read from the "mode" argument and defaults to 1. Mode 1 shows Cancel and the storage tabs.
     * Any other value shows Save and hides the tabs, and mode 2 also starts currentFile at the
     * external storage root.
     */
    private int mode;
    /**
     * When non-null, taps on file rows do nothing, the back title button stays visible, and the
     * right title button returns the folder being browsed.
     */
    private String fileName;
    /**
     * The value 1 hides files that Utility.isImageFile accepts. The default -1 lists every
     * non-hidden file.
     */
    private int fileFilterType;

    private FileAdapter fileAdapter;
    private ListView fileList;

    private View emptyView;


    private Button actionButton;
    private View backView;

    private LinearLayout bottomBar;

    private TextView systemTab;
    private TextView sdcardTab;
    /**
     * Tells which tab is active, so that a tap on the tab already selected does not reload the
     * list or clear the history.
     */
    private boolean inSdcard;

    /**
     * Stays null when external storage was not mounted in onActivityCreated. In that case the
     * sdcard tab loads nothing.
     */
    private String sdcardPath;

    /**
     * Holds one entry per folder entered by a tap, with the most recent on top. A tab switch
     * clears it, so a back press never leads into the other tree.
     */
    private Stack<PathEntry> pathStack;

    /**
     * The type is 0 for a folder, 1 for the parent row and 2 for a file. FileAdapter uses the same
     * numbers as view types, and onItemClick uses them to pick an action.
     */
    private static class FileItem implements Comparable<FileItem> {

        private String details;
        private String name;
        private String path;
        private int type;

        public FileItem(String details, String name, String path, int type) {
            this.details = details;
            this.name = name;
            this.path = path;
            this.type = type;
        }

        public String getName() {
            return name;
        }

        public String getPath() {
            return path;
        }

        public String getDetails() {
            return details;
        }

        public int getType() {
            return type;
        }

        @Override
        public int compareTo(@NonNull FileItem fileItem) {
            if (name != null) {
                return name.compareTo(fileItem.getName());
            } else {
                return 1;
            }
        }
    }

    /**
     * Records the list position and the pixel offset of the listing in which a folder was tapped,
     * along with that folder's path, so that going back can restore the scroll.
     */
    private static class PathEntry {

        private int position;
        private int offset;
        private String path;

        public PathEntry(int position, int offset, String path) {
            super();
            this.position = position;
            this.offset = offset;
            this.path = path;
        }

        public String getPath() {
            return path;
        }

        public int getOffset() {
            return offset;
        }

        public int getPosition() {
            return position;
        }

    }

    /*
         when the first item is at the top, take the offset from the second child
     */
    private int getChildTopOffset(int position) {
        // Returns 0 when the chosen child does not exist, for example when the list shows a single
        // row.
        View topChild = 0 == position ? fileList.getChildAt(1) : fileList.getChildAt(0);
        return (topChild == null) ? 0 : topChild.getTop();
    }

    /**
     * Sets only "mode". onCreate then falls back to no file name and to filter type -1.
     */
    public static FileChooserFragment newInstance(int mode) {
        FileChooserFragment f = new FileChooserFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("mode", mode);
        f.setArguments(bundle);
        return f;
    }

    public static FileChooserFragment newInstanceWithFilter(int mode, int fileFilterType) {
        FileChooserFragment f = new FileChooserFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("mode", mode);
        bundle.putInt("file_filter_type", fileFilterType);
        f.setArguments(bundle);
        return f;
    }

    /**
     * Adds to the Bundle created by newInstance, so "mode" is kept next to "file_name" and
     * "file_length".
     */
    public static FileChooserFragment newInstanceWithName(int mode, String fileName, long fileMaxSize) {
        FileChooserFragment f = FileChooserFragment.newInstance(mode);
        Bundle bundle = f.getArguments();
        bundle.putString("file_name", fileName);
        bundle.putLong("file_length", fileMaxSize);
        f.setArguments(bundle);
        return f;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState) {
        return inflater.inflate(R.layout.file_chooser, container, false);
    }

    private void updateTabSelection() {
        if (inSdcard) {
            systemTab.setSelected(false);
            sdcardTab.setSelected(true);
        } else {
            systemTab.setSelected(true);
            sdcardTab.setSelected(false);
        }
    }

    /*
        ask the user to confirm before returning the current path when a file of the same name exists
     */
    private void showConfirmDialog() {
        AlertDialogExt dialog = UIAction.createCustomDialog(getActivity());
        dialog.setTitle(R.string.tip);
        dialog.setMessageResId(R.string.file_tip);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), null);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // currentFile is the folder last entered, or the root preset in mode 2, so this
                // returns a folder path. It returns null if neither was set.
                returnFilePath(getCurrentFilePath());
            }
        });
        dialog.show();
    }

    /*
        show the dialog to tip the user that the file if too large
     */
    private void showFileTooLargeDialog() {
        AlertDialogExt dialog = UIAction.createCustomDialog(getActivity());
        dialog.setTitle(R.string.tip);
        dialog.setMessageResId(R.string.file_max_tip);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), null);
        dialog.show();
    }

    /**
     * inSdcard is reset to true each time the views are built. pathStack and emptyView are created
     * only when null, so they outlive a rebuilt view, and the empty view is attached again when
     * the list lost it.
     */
    private void initViews(View view) {
        fileList = (ListView) view.findViewById(R.id.list);
        fileList.setOnItemClickListener(this);
        fileAdapter = new FileAdapter(getActivity());
        fileList.setAdapter(fileAdapter);
        bottomBar = (LinearLayout) view.findViewById(R.id.choose_bottom);
        systemTab = (TextView) view.findViewById(R.id.system);
        systemTab.setOnClickListener(this);
        sdcardTab = (TextView) view.findViewById(R.id.sdcard);
        sdcardTab.setOnClickListener(this);
        inSdcard = true;
        updateTabSelection();
        if (null == pathStack) {
            pathStack = new Stack<>();
        }

        if (null == emptyView) {
            emptyView = view.findViewById(R.id.content).findViewById(R.id.empty_view);
            fileList.setEmptyView(emptyView);
            TextView textView = (TextView) emptyView.findViewById(R.id.empty_text);
            textView.setVisibility(View.VISIBLE);
            textView.setText(R.string.empty_list);
        } else {
            if (fileList.getEmptyView() != emptyView) {
                fileList.setEmptyView(emptyView);
            }
        }
    }

    /**
     * Set by folder taps, by back navigation and by the mode 2 preset. getCurrentFilePath and
     * onBackPressed read it.
     */
    private File currentFile;

    public String getCurrentFilePath() {
        if (null != currentFile) {
            return currentFile.getAbsolutePath();
        }
        return null;
    }

    private void returnFilePath(String path) {
        Intent intent = new Intent();
        intent.putExtra("file_path", path);
        finishWithResult(intent);
    }

    /**
     * A path that does not exist leaves the current listing untouched. A path that exists but
     * cannot be listed clears the list.
     */
    private void loadFiles(String path, FileFilter filter) {
        File file = new File(path);
        if (file.exists()) {
            File[] files = null;
            if (null != filter) {
                files = file.listFiles(filter);
            } else {
                files = file.listFiles();
            }
            // File.listFiles returns null when the path is not a directory or cannot be read, so
            // the adapter is emptied instead of iterating.
            if (null == files) {
                fileAdapter.setItems(null);
                fileAdapter.notifyDataSetChanged();
                return;
            }
            List<FileItem> dirList = new ArrayList<>();
            List<FileItem> fileItemList = new ArrayList<>();
            // If an exception is thrown during the scan, the loop stops, but the items gathered
            // before it are still shown.
            try {
                for (File f : files) {
                    long date = f.lastModified();
                    if (f.isDirectory() && !f.isHidden()) {
                        dirList.add(new FileItem(DateUtils.formatDate(date), f.getName(), f.getAbsolutePath(), 0));
                    } else if (!f.isDirectory() && !f.isHidden()) {
                        /*不显示图片*/
                        if (fileFilterType == 1) {
                            if (!Utility.isImageFile(f.getPath())) {
                                fileItemList.add(new FileItem(DateUtils.formatDate(date) + "\t" + Utility.formatFileSize(f.length()), f.getName(), f.getAbsolutePath(), 2));
                            }
                        } else {
                            fileItemList.add(new FileItem(DateUtils.formatDate(date) + "\t" + Utility.formatFileSize(f.length()),
                                    f.getName(), f.getAbsolutePath(), 2));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Each group is sorted on its own and then the files are appended, so all folders come
            // before all files.
            Collections.sort(dirList);
            Collections.sort(fileItemList);
            dirList.addAll(fileItemList);

            // The parent row goes first unless the folder's name matches the storage root's name,
            // case-insensitively, or is "system". For example, browsing a folder named "Download"
            // under the root inserts a type 1 row that points at the root.
            if (!file.getName().equalsIgnoreCase(Environment.getExternalStorageDirectory().getName())
                    && !file.getName().equalsIgnoreCase("system")) {
                if (null != file.getParentFile()) {
                    dirList.add(0, new FileItem("",
                            getString(R.string.file_return, file.getName()), file.getParent(), 1));
                }
            }

            String sdpath = file.getPath();
            // Hides the back title button at either top-level folder. The check just below shows
            // it again whenever a file name was supplied.
            if ((sdcardPath != null && sdcardPath.equals(sdpath)) || "/system".equals(sdpath)) {
                backView.setVisibility(View.GONE);
            } else {
                backView.setVisibility(View.VISIBLE);
            }

            if (null != fileName) {
                backView.setVisibility(View.VISIBLE);
            }
            fileAdapter.setItems(dirList);
            fileAdapter.notifyDataSetChanged();
            // Scrolls the new listing to its top. onBackPressed overrides this afterwards with the
            // scroll position it saved.
            fileList.setSelectionAfterHeaderView();
        }
    }

    /**
     * onItemClick passes c equal to the current count, so the result is index minus the header
     * count, with index 0 raised to 1. The caller adds the header count back. A first visible row
     * of 5 therefore gives 5, and a first visible row of 0 gives 1, which is the row
     * getChildTopOffset measures.
     */
    private int computeSelectionPosition(int c, int index) {
        if (0 == index) {
            index++;
        }
        return c - fileAdapter.getCount() + index - fileList.getHeaderViewsCount();
    }

    private void loadDirectory(String path) {
        loadFiles(path, null);
    }


    @Override
    public boolean onBackPressed() {
        if (pathStack.isEmpty()) {
            return false;
        }
        PathEntry entry = pathStack.pop();
        if (null != entry) {
            UiUtils.cancelTouch(fileList);
            currentFile = new File(entry.getPath());
            if (!currentFile.getName().equals(Environment.getExternalStorageDirectory().getName())
                    && !currentFile.getName().equals("system") && null != currentFile.getParentFile()) {
                currentFile = currentFile.getParentFile();
                loadDirectory(currentFile.getPath());
                fileList.setSelectionFromTop(entry.getPosition(), entry.getOffset());
                return true;
            }
            getActivity().setResult(Activity.RESULT_CANCELED);
        }
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // When storage is not mounted, sdcardPath stays null and the list stays empty until the
        // system tab is chosen.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            // In mode 2, Save can return the root without the user opening any folder.
            if (mode == 2) {
                currentFile = new File(sdcardPath);
            }
            loadDirectory(sdcardPath);
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_btn) {
            // containsPath compares fileName with the displayed names in the current listing. A
            // match asks before returning the folder, and with no fileName the button just closes
            // the screen.
            if (null != fileName) {
                if (fileAdapter.containsPath(fileName)) {
                    showConfirmDialog();
                } else {
                    returnFilePath(getCurrentFilePath());
                }
            } else {
                finishSelf();
            }
        } else if (id == R.id.system) {
            // Switching trees clears pathStack but leaves currentFile unchanged.
            if (inSdcard) {
                inSdcard = false;
                updateTabSelection();
                pathStack.clear();
                loadDirectory("/system");
            }
        } else if (id == R.id.sdcard) {
            if (!inSdcard) {
                inSdcard = true;
                updateTabSelection();
                pathStack.clear();
                if (null != sdcardPath) {
                    loadDirectory(sdcardPath);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        mode = bundle.getInt("mode", 1);
        fileName = bundle.getString("file_name");
        fileFilterType = bundle.getInt("file_filter_type", -1);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        FileItem fileItem = fileAdapter.getItem(i);
        if (fileItem.getType() == 0) {
            currentFile = new File(fileItem.getPath());
            // The saved position resolves to the first visible row, or to row 1 when that row is
            // 0. The offset is read from the matching child, and back navigation restores both
            // with setSelectionFromTop.
            int position = fileList.getHeaderViewsCount();
            int index = fileList.getFirstVisiblePosition();
            int c = fileAdapter.getCount();
            position += computeSelectionPosition(c, index);
            pathStack.push(new PathEntry(position, getChildTopOffset(index), fileItem.getPath()));
            loadDirectory(fileItem.getPath());
        } else if (fileItem.getType() == 1) {
            // The parent row does not load its own path. It pops pathStack like the back key,
            // which loads the same parent.
            onBackPressed();
        } else {
            // A file row acts only when no file name was supplied. In save mode, a file tap is
            // ignored.
            if (null == fileName) {
                File theFile = new File(fileItem.getPath());

                /*附件有文件大小限制*/
                if (theFile.length() >= FILE_MAX) {
                    showFileTooLargeDialog();
                    return;
                }

                Intent intent = new Intent();
                intent.putExtra("file_path", fileItem.getPath());
                finishWithResult(intent);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UIAction.setTitleText(this, R.string.file_choose_title);
        actionButton = UIAction.setRightTitleButton(view, R.string.cancel, this);
        backView = UIAction.setLeftTitleImageButton(view, R.drawable.ic_back, this);

        initViews(view);

        if (mode == 1) {
            actionButton.setText(R.string.cancel);
            backView.setVisibility(View.GONE);
        } else {
            actionButton.setText(R.string.save);
            bottomBar.setVisibility(View.GONE);
        }
    }

    /**
     * Serves three view types that match the FileItem types. A recycled row keeps its holder in
     * the view tag, so getView only rebinds it.
     */
    protected static class FileAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private List<FileItem> items;

        private static void bindFolderItem(DetailViewHolder holder, FileItem item) {
            holder.iconView.setImageResource(R.drawable.ic_folder);
            bindDetailText(holder, item);
        }

        private static void bindFileItem(DetailViewHolder holder, FileItem item) {
            // Takes the text after the last dot, or the whole name when there is no dot, because
            // lastIndexOf returns -1. For example, "Report.PDF" gives "PDF", and the icon is
            // looked up as "pdf".
            String name = StringUtils.nullToEmpty(item.getName().substring(item.getName().lastIndexOf('.') + 1));
            holder.iconView.setImageResource(Utility.getFileIconRes(name.toLowerCase()));
            bindDetailText(holder, item);
        }

        private static void bindBackItem(BaseViewHolder2 holder, FileItem item) {
            holder.iconView.setImageResource(R.drawable.ic_file_choose_back);
            holder.nameView.setText(item.getName());
        }

        private static void bindDetailText(DetailViewHolder holder, FileItem item) {
            holder.nameView.setText(item.getName());
            holder.detailsView.setText(item.getDetails());
        }

        public FileAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        /**
         * Keeps the list reference, and null makes getCount 0. The caller must call
         * notifyDataSetChanged afterwards.
         */
        public void setItems(List<FileItem> items) {
            this.items = items;
        }

        protected int getFileLayoutId() {
            return R.layout.file_row;
        }

        protected int getBackLayoutId() {
            return R.layout.file_back_row;
        }

        protected LayoutInflater getInflater() {
            return inflater;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public FileItem getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            int type = getItem(position).getType();
            if (type == 0) {
                return 0;
            } else if (type == 1) {
                return 1;
            } else {
                return 2;
            }
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            int type = getItemViewType(i);
            // A recycled view comes from a row of the same view type, so its tag already holds the
            // holder class the switch below expects.
            if (view == null) {
                if (type == 1) {
                    view = createBackView(viewGroup);
                } else {
                    view = createDetailView(viewGroup);
                }
            }
            FileItem item = getItem(i);
            switch (type) {
                case 0:
                    DetailViewHolder holder = (DetailViewHolder) view.getTag();
                    bindFolderItem(holder, item);
                    break;
                case 1:
                    BaseViewHolder2 baseViewHolder = (BaseViewHolder2) view.getTag();
                    bindBackItem(baseViewHolder, item);
                    break;
                default:
                    DetailViewHolder detailViewHolder = (DetailViewHolder) view.getTag();
                    bindFileItem(detailViewHolder, item);
            }
            return view;
        }

        /**
         * Matches display names, not paths. The parent row's name is its formatted return label,
         * so it only matches if the name equals that label.
         */
        public boolean containsPath(String path) {
            if (null != path && null != items) {
                for (FileItem it : items) {
                    if (path.equals(it.getName())) {
                        return true;
                    }
                }
            }
            return false;
        }

        private View createDetailView(ViewGroup parent) {
            View view = getInflater().inflate(getFileLayoutId(), parent, false);
            DetailViewHolder holder = new DetailViewHolder();
            holder.iconView = (ImageView) view.findViewById(R.id.icon);
            holder.nameView = (TextView) view.findViewById(R.id.name);
            holder.detailsView = (TextView) view.findViewById(R.id.details);
            view.setTag(holder);
            return view;
        }

        private View createBackView(ViewGroup parent) {
            View view = getInflater().inflate(getBackLayoutId(), parent, false);
            BaseViewHolder2 viewHolder = new BaseViewHolder2();
            viewHolder.iconView = (ImageView) view.findViewById(R.id.icon);
            viewHolder.nameView = (TextView) view.findViewById(R.id.name);
            view.setTag(viewHolder);
            return view;
        }
    }

    /**
     * Used alone for the parent row, which has no details text.
     */
    static class BaseViewHolder2 {
        ImageView iconView;
        TextView nameView;
    }

    static class DetailViewHolder extends BaseViewHolder2 {
        TextView detailsView;
    }

}
