/*
 * Lets the user pick images from the device's MediaStore, browsed by album, with an optional
 * camera tile, up to a count limit. It returns the choice either as a result intent or, in
 * edit-class mode, by uploading each file and sending a message built from them. Storage
 * permission comes first, and onPermissionsGranted starts loader 0. ImageLoader queries MediaStore
 * in the background, and onLoadFinished fills the album list and the grid through updateGrid. Grid
 * taps edit selectedPaths, a list ImageGridAdapter holds by reference. Preview and capture return
 * through onActivityResult with request codes 1 and 0. Uploads run one file per round trip through
 * uploadNextImage and handleResponse.
 */
package cn.soldalix.groups.ui.fragment;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.FileManager;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.loader.BaseMessageLoader;
import cn.soldalix.groups.logic.transport.data.FileResp;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.ContextListAdapter;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.AdapterOptimizedImageView;
import cn.soldalix.groups.utils.AnimationEndListener;
import cn.soldalix.groups.utils.BackPressListener;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageDownloader;
import cn.soldalix.groups.utils.ImageUtils;
import cn.soldalix.groups.utils.IoUtils;
import cn.soldalix.groups.utils.PermissionManager;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.UiUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@FragmentName("SelectImagesFragment")
public class SelectImagesFragment extends BaseFragment2
        implements View.OnClickListener, AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks, BackPressListener {

    /**
     * Dimming overlay shown behind the album list; it fades in and out with the list, and tapping
     * it closes the list.
     */
    private View mask;
    private TextView categoryNameView;
    private GridView gridView;
    private ListView categoryList;
    private AlbumAdapter categoryAdapter;
    private ImageGridAdapter gridAdapter;
    private View originalView;
    private ImageView originalCheckBox;
    protected Button okButton;
    /**
     * Synthetic album entry with bucket id 0 that stands for all images. It is built once on the
     * first load and reused, so it always heads the album list; onItemClick and onLoadFinished
     * treat bucket id 0 as this entry.
     */
    private AlbumItem allCategory;

    /**
     * Every image path from the last load whose file exists, newest first by date added; this is
     * the grid's source when the all-images entry is shown.
     */
    private ArrayList<String> allImagePaths;
    /**
     * Bucket id mapped to the paths in that bucket, in the same newest-first order as
     * allImagePaths.
     */
    private HashMap<Long, ArrayList<String>> albumPaths;
    /**
     * Current selection in tap order, null until something is selected. The same list object is
     * passed to gridAdapter through setCheckedPaths, so it must be handed over again whenever this
     * field is replaced with a new list.
     */
    private ArrayList<String> selectedPaths;

    /**
     * Kept from captureImage so that onActivityResult can resolve the captured file's path from it
     * together with the returned data.
     */
    private Intent captureIntent;
    private String groupType;
    private String messageType;
    private boolean captureEnabled;
    /**
     * Makes the album list jump to its first row only on the first opening; later openings keep
     * the scroll position.
     */
    private boolean firstCategoryShown;

    /**
     * Bucket id of the album shown in the grid; 0 means all images, the only view in which the
     * capture tile can appear.
     */
    private long selectedCategoryId = 0;
    /**
     * Default of 18, replaced by the max_count argument in onCreate or by setMaxCount.
     */
    private int maxCount = 18;

    private boolean selectOriginal = false;
    private boolean originalEnable = false;
    /**
     * When true, the OK button submits only once at least maxCount images are selected.
     */
    private boolean extraLimit = false;
    /**
     * When set, onResume forces landscape full screen and shouldApplyNotch returns false.
     */
    private boolean fromVc;
    /**
     * Switches submitSelected from returning a result intent to uploading the files and sending a
     * message; onViewCreated finishes the fragment if msgId is missing in this mode.
     */
    private boolean editClass;

    private String groupNumber;
    private String msgId;
    /**
     * Starting sort index for the child messages built in submitSelected, raised by one per file;
     * when null, no sort index is set.
     */
    private Integer position;

    /**
     * Local files still waiting to be uploaded; only its first entry is uploaded at a time, and
     * handleResponse removes it once its file id arrives.
     */
    private ArrayList<String> pendingUploadPaths;
    /**
     * Local path mapped to the file id returned by its upload; submitOrUploadMessage uses it to
     * put ids into the photo media.
     */
    private HashMap<String, String> uploadedUrls;
    /**
     * One child message per existing selected file; each holds a single photo Media whose
     * extension carries the local path until it is swapped for a file id.
     */
    private List<Message> pendingMessages;
    /**
     * Parent message holding pendingMessages as children; it is sent by submitOrUploadMessage
     * after the upload queue is empty.
     */
    private Message submitMessage;

    @Override
    protected boolean shouldApplyNotch() {
        // In fromVc mode the screen goes full screen landscape in onResume, so notch handling from
        // the base class is turned off.
        return !fromVc && super.shouldApplyNotch();
    }

    protected void setMaxCount(int count) {
        // Only stores the limit; the OK label keeps the old limit until updateOkButton runs again.
        maxCount = count;
    }

    @Override
    public boolean onBackPressed() {
        // An open album list takes the back press and closes; otherwise false is returned so the
        // press is handled elsewhere.
        if (categoryList != null && categoryList.getVisibility() == View.VISIBLE) {
            hideCategoryList();
            return true;
        }
        return false;
    }

    protected ArrayList<String> getSelectedPaths() {
        // Returns the live list, not a copy, and may be null before the first selection.
        return selectedPaths;
    }

    protected void updateOkButton() {
        // With 3 of 18 images selected, the label is built from ok_with_limited_count with 3 and
        // 18; with none selected it is the plain OK text.
        okButton.setText((selectedPaths == null || selectedPaths.isEmpty())
                ? getString(R.string.ok)
                : getString(R.string.ok_with_limited_count, selectedPaths.size(), maxCount));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Nothing is loaded until this permission is granted, because the loader starts only in
        // onPermissionsGranted. The finish-on-cancel flag is true for this request and false for
        // the camera request in onItemClick.
        PermissionManager manager = PermissionManager.getInstance();
        manager.setFinishOnCancel(true);
        manager.requestPermissionsFromFragment(this, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any non-OK result, for any request code, goes to the base class.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            // Camera result: the captured file must exist. It is announced to the media scanner,
            // put first in the selection, and opened in the preview screen with request code 1, so
            // the user confirms it there and the answer comes back through case 1.
            case 0: {
                String path = ImageDownloader.getCapturedImagePath(getActivity(), captureIntent, data);
                if (StringUtils.isEmpty(path) || !new File(path).exists()) {
                    showToastText(R.string.action_failed);
                } else {
                    ImageUtils.broadcastMediaScan(getActivity(), path);
                    if (selectedPaths == null) {
                        selectedPaths = new ArrayList<String>();
                    }
                    // onItemClick starts the camera only while the selection is below maxCount, so
                    // this insert keeps the count within the limit.
                    selectedPaths.add(0, path);
                    startActivityForResult(NormalActivity.createPreviewImagesIntent(getActivity(), selectedPaths,
                            selectOriginal, originalEnable, maxCount), 1);
                }
            }
            break;
            // Preview result: its selection and original flag replace local state. If the user
            // confirmed there, the result is returned straight away without going through
            // submitSelected. In that case neither the edit-class upload nor the extraLimit check
            // runs.
            case 1: {
                // This is a new list object, which is why it is handed to gridAdapter again below.
                selectedPaths = data.getStringArrayListExtra("selected_paths");
                selectOriginal = data.getBooleanExtra("select_original", false);
                if (data.getBooleanExtra("completed", false)) {
                    if (selectedPaths != null && !selectedPaths.isEmpty()) {
                        Intent intent = new Intent();
                        intent.putExtra("selected_paths",
                                selectedPaths.toArray(new String[selectedPaths.size()]));
                        intent.putExtra("select_original", selectOriginal);
                        finishWithResult(intent);
                    }
                } else {
                    // Not confirmed: the checkbox, grid checks and OK label are redrawn to match
                    // the edits made in preview. gridAdapter can still be null if no load has
                    // finished and capture is off.
                    originalCheckBox.setSelected(selectOriginal);
                    if (gridAdapter != null) {
                        gridAdapter.setCheckedPaths(selectedPaths);
                        gridAdapter.notifyDataSetChanged();
                        updateOkButton();
                    }
                }
            }
            break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            finishSelf();
        } else if (id == R.id.title_right_btn) {
            // OK does nothing with an empty selection. With extraLimit it also does nothing until
            // the limit is reached; for example, with maxCount 9 and 5 selected, the tap is
            // ignored.
            final ArrayList<String> paths = selectedPaths;
            if (paths != null && !paths.isEmpty()) {
                if (!extraLimit || selectedPaths.size() >= maxCount) {
                    submitSelected(paths);
                }
            }
        } else if (id == R.id.switch_category) {
            // The list goes from GONE to INVISIBLE first so that it takes part in layout.
            // showCategoryList is then posted, so it can read a measured height for the slide
            // distance.
            if (categoryList.getVisibility() != View.VISIBLE) {
                categoryList.setVisibility(View.INVISIBLE);
                categoryList.post(new Runnable() {
                    @Override
                    public void run() {
                        showCategoryList();
                    }
                });
                // Only the first opening scrolls the album list to its top row.
                if (!firstCategoryShown) {
                    firstCategoryShown = true;
                    categoryList.setSelection(0);
                }
            } else {
                hideCategoryList();
            }
        } else if (id == R.id.mask) {
            hideCategoryList();
        } else if (id == R.id.preview) {
            // Preview needs at least one selected image; its answer arrives in onActivityResult
            // under request code 1.
            if (selectedPaths != null && !selectedPaths.isEmpty()) {
                startActivityForResult(NormalActivity.createPreviewImagesIntent(getActivity(), selectedPaths,
                        selectOriginal, originalEnable, maxCount), 1);
            }
        } else if (id == R.id.select_original || id == R.id.original_view) {
            // The checkbox image and the view around it toggle the same flag; it is passed on to
            // preview and returned with the result.
            selectOriginal = !selectOriginal;
            originalCheckBox.setSelected(selectOriginal);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, the defaults stay in place: limit 18, capture, original and
        // extraLimit off. Optional keys are read only when present, so position stays null unless
        // given.
        Bundle args = getArguments();
        if (args != null) {
            groupType = args.getString("group_type");
            messageType = args.getString("message_type");
            // An absent or empty array leaves selectedPaths null rather than an empty list.
            if (args.containsKey("selected_paths")) {
                String[] selected = args.getStringArray("selected_paths");
                if (selected != null && selected.length > 0) {
                    selectedPaths = new ArrayList<String>();
                    selectedPaths.addAll(Arrays.asList(selected));
                }
            }
            captureEnabled = args.getBoolean("capture_enabled", false);
            maxCount = args.getInt("max_count", 18);
            originalEnable = args.getBoolean("original_enable", false);
            extraLimit = args.getBoolean("extra_limit", false);
            fromVc = args.getBoolean("from_vc", false);
            if (args.containsKey("is_edit_class")) {
                editClass = args.getBoolean("is_edit_class");
            }
            if (args.containsKey("group_number")) {
                groupNumber = args.getString("group_number");
            }
            if (args.containsKey("msg_id")) {
                msgId = args.getString("msg_id");
            }
            if (args.containsKey("position")) {
                position = args.getInt("position");
            }
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle bundle) {
        // Only loader id 0 exists; any other id gets null.
        switch (id) {
            case 0:
                return new ImageLoader(getActivity());
            default:
                return null;
        }
    }

    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.select_images, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // allImagePaths and albumPaths are the collections of the loader's LoadResult, not copies,
        // so clearing them here empties that result too. selectedPaths is the list gridAdapter
        // draws checks from.
        if (allImagePaths != null) {
            allImagePaths.clear();
        }
        if (selectedPaths != null) {
            selectedPaths.clear();
        }
        if (albumPaths != null) {
            for (ArrayList<String> pathList : albumPaths.values()) {
                pathList.clear();
            }
            albumPaths.clear();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Album tap: shows the album name, closes the list and swaps the grid's source. Bucket 0
        // uses allImagePaths and may show the capture tile. Other buckets look up albumPaths, and
        // a bucket missing from it gives an empty grid.
        if (parent == categoryList) {
            AlbumItem item = (AlbumItem) parent.getItemAtPosition(position);
            if (item == null) {
                return;
            }
            categoryNameView.setText(StringUtils.nullToEmpty(item.getBucketName()));
            hideCategoryList();
            ArrayList<String> paths = null;
            final long bucketId = item.getBucketId();
            if (bucketId == 0) {
                paths = allImagePaths;
            } else if (albumPaths != null) {
                paths = albumPaths.get(item.getBucketId());
            }
            selectedCategoryId = bucketId;
            updateGrid(bucketId == 0 && captureEnabled, paths);
        } else if (parent == gridView) {
            // Cell 0 is the capture tile only in the all-images view with capture enabled;
            // otherwise cell 0 is an image.
            final boolean capture = selectedCategoryId == 0 && captureEnabled;
            if (position == 0 && capture) {
                // At the limit the capture tile is inert. Otherwise the camera permission is
                // requested, and onPermissionsGranted calls captureImage once it is granted.
                if (selectedPaths != null && selectedPaths.size() >= maxCount) {
                    return;
                }
                PermissionManager manager = PermissionManager.getInstance();
                manager.setFinishOnCancel(false);
                manager.requestPermissionsFromFragment(this, Manifest.permission.CAMERA);
                return;
            }

            // the capture tile occupies the first grid cell, so shift the index past it
            String path = (String) parent.getItemAtPosition(position - (gridAdapter.isShowCapture() ? 1 : 0));

            // A selected path is removed; an unselected one is appended unless the limit is
            // reached. With maxCount 18 and 18 selected, new picks are ignored but removing picks
            // still works.
            if (selectedPaths != null && selectedPaths.contains(path)) {
                selectedPaths.remove(path);
            } else {
                if (selectedPaths != null && selectedPaths.size() >= maxCount) {
                    return;
                }
                if (selectedPaths == null) {
                    selectedPaths = new ArrayList<String>();
                }
                selectedPaths.add(path);
            }
            // The adapter already holds this list unless the list was just created above; handing
            // it over again covers that case.
            if (gridAdapter != null) {
                gridAdapter.setCheckedPaths(selectedPaths);
            }
            // Instead of rebinding the whole grid, the tapped cell's checkbox is flipped. It was
            // drawn from the selection before the tap, so flipping it matches the new state.
            ImageGridAdapter.GridViewHolder holder = (ImageGridAdapter.GridViewHolder) view.getTag();
            if (holder != null && holder.checkBox != null) {
                holder.checkBox.toggle();
            }
            updateOkButton();
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        ArrayList<String> newPaths;
        if (loader.getId() == 0) {
            // The all-images entry comes first, followed by the albums in the order the query
            // first met them, so the album with the newest image comes right after it.
            if (allCategory == null) {
                allCategory = new AlbumItem();
                allCategory.setBucketId(0);
                allCategory.setBucketName(getString(R.string.select_images_all_images));
            }
            ImageLoader.LoadResult result = (ImageLoader.LoadResult) data;
            ArrayList<AlbumItem> categoryItems = result.getAlbums();
            ArrayList<AlbumItem> finalItems = new ArrayList<AlbumItem>();
            finalItems.add(allCategory);
            if (categoryItems != null) {
                finalItems.addAll(categoryItems);
            }
            // The first delivery creates the adapter. Later deliveries, such as after a content
            // change, only replace its items and redraw.
            if (categoryAdapter == null) {
                categoryAdapter = new AlbumAdapter(getActivity());
                categoryAdapter.setItems(finalItems);
                categoryList.setAdapter(categoryAdapter);
            } else {
                categoryAdapter.setItems(finalItems);
                categoryAdapter.notifyDataSetChanged();
            }
            allImagePaths = result.getAllPaths();
            albumPaths = result.getAlbumPaths();
            // After a reload the album already on screen stays selected. If that bucket no longer
            // exists, albumPaths returns null and the grid empties. The capture tile appears only
            // in the all-images view.
            if (selectedCategoryId == 0) {
                updateGrid(captureEnabled, allImagePaths);
            } else {
                if (albumPaths != null) {
                    newPaths = albumPaths.get(selectedCategoryId);
                } else {
                    newPaths = null;
                }
                updateGrid(false, newPaths);
            }
        }
    }

    private void updateGrid(boolean capture, ArrayList<String> paths) {
        // All three adapter fields are set before the grid draws, in both branches. Only the first
        // call attaches a new adapter; later calls redraw the existing one.
        if (gridAdapter == null) {
            gridAdapter = new ImageGridAdapter(getActivity());
            gridAdapter.setPaths(paths);
            gridAdapter.setCheckedPaths(selectedPaths);
            gridAdapter.setShowCapture(capture);
            gridView.setAdapter(gridAdapter);
        } else {
            gridAdapter.setPaths(paths);
            gridAdapter.setShowCapture(capture);
            gridAdapter.setCheckedPaths(selectedPaths);
            gridAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public void onResume() {
        super.onResume();
        if (fromVc) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            UiUtils.setFullScreen(getActivity().getWindow());
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        String perm = perms.get(0);
        if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(perm)) {
            // With capture on, a grid holding only the capture tile is shown at once. With no
            // paths getCount returns 1, so the camera can be used before the load finishes.
            if (captureEnabled) {
                gridAdapter = new ImageGridAdapter(getActivity());
                gridAdapter.setShowCapture(captureEnabled);
                gridView.setAdapter(gridAdapter);
            }
            // initLoader reuses an existing loader 0 if there is one, instead of querying again.
            getLoaderManager().initLoader(0, null, this);
            updateOkButton();
        } else {
            captureImage();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitleText(this, R.string.select_images_title);
        UIAction.setLeftTitleImageButton(view, R.drawable.ic_back, this);
        okButton = UIAction.setRightTitleButton(view, R.string.ok, this);

        view.findViewById(R.id.switch_category).setOnClickListener(this);
        categoryNameView = (TextView) view.findViewById(R.id.category_name);
        categoryList = (ListView) view.findViewById(R.id.category_list);
        categoryList.setOnItemClickListener(this);
        // Closes the list when a tap both starts and ends outside any row.
        categoryList.setOnTouchListener(new ListTouchListener());
        view.findViewById(R.id.preview).setOnClickListener(this);
        // A clickable footer consumes touches on it, so they do not fall through to the grid
        // underneath.
        view.findViewById(R.id.footer).setClickable(true);

        mask = view.findViewById(R.id.mask);
        mask.setOnClickListener(this);

        gridView = (GridView) view.findViewById(R.id.grid);
        gridView.setOnItemClickListener(this);

        originalView = view.findViewById(R.id.original_view);
        originalView.setOnClickListener(this);

        originalCheckBox = (ImageView) view.findViewById(R.id.select_original);
        originalCheckBox.setOnClickListener(this);

        // Edit-class mode cannot build its message without msgId, so the fragment closes at once
        // if it is missing.
        if (editClass) {
            if (StringUtils.isEmpty(msgId)) {
                finishSelf();
            }
        }
    }

    @Override
    protected void handleResponse(Response response) {
        // Responses that arrive after the fragment is detached are dropped.
        if (!isAdded()) {
            return;
        }
        Request request = response.getRequestInfo();
        int requestId = request.getRequestId();
        switch (requestId) {
            // Request 768 is the answer to one FileManager upload. Code 1 with a non-empty file id
            // records the id and moves to the next file. Any other answer stops the chain and
            // closes the loading dialog, leaving the rest of the queue in pendingUploadPaths.
            case 768: {
                FileResp fr = (FileResp) response.getData();
                if (fr != null && fr.getCode() == 1) {
                    final FileResp.FileInfo fi = fr.getFile();
                    String fileId = null;
                    if (fi != null && !StringUtils.isEmpty(fi.getId())) {
                        fileId = fi.getId();
                    }
                    if (fileId == null) {
                        showToastText(R.string.action_failed);
                        dismissLoading();
                    } else {
                        // The path is read back from the request itself, so the file id is stored
                        // against the file that was actually sent.
                        String uploadPath = ((FileManager.FileRequestData) request.getData()).getPath();
                        if (pendingUploadPaths.contains(uploadPath)) {
                            pendingUploadPaths.remove(uploadPath);
                        }
                        if (uploadedUrls == null) {
                            uploadedUrls = new HashMap<>();
                        }
                        uploadedUrls.put(uploadPath, fileId);
                        uploadNextImage();
                    }
                } else {
                    dismissLoading();
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                }
                break;
            }
            // Request 1026 is the answer to updateGroupMessage. On code 1 the success intent is
            // broadcast locally and also returned as the fragment's result.
            case 1026: {
                dismissLoading();
                MessageListResp mlr = (MessageListResp) response.getData();
                if (mlr != null && mlr.getCode() == 1) {
                    Intent data = new Intent("cn.soldalix.school.action.PRAXIS_SUBMIT_SUCCESS");
                    LocalBroadcastManager.getInstance(getAppContext()).sendBroadcast(data);
                    finishWithResult(data);
                } else {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                }
                break;
            }
            default:
                super.handleResponse(response);
                break;
        }
    }

    private void captureImage() {
        // Both a mounted external storage and a target path are needed. Failures to launch a
        // camera app are logged and shown as a toast instead of propagating.
        if (!IoUtils.isExternalStorageMounted()) {
            showToastRes(R.string.sdcard_not_found);
            return;
        }
        String capturePath = ImageUtils.getPictureFilePath(null);
        if (capturePath == null) {
            return;
        }
        captureIntent = ImageUtils.createCaptureIntent(capturePath);
        try {
            startActivityForResult(captureIntent, 0);
        } catch (Exception e) {
            FileLogger.errorWithThrowable("SelectImagesFragment", "captureImage error", e);
            showToastText(R.string.action_failed);
        }
    }

    private void showCategoryList() {
        // Both views are made visible before animating. The mask fades in while the list slides up
        // by its own measured height over 200 ms.
        mask.setVisibility(View.VISIBLE);
        categoryList.setVisibility(View.VISIBLE);
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(mask, "alpha", 0f, 1f);
        ObjectAnimator animatorList = ObjectAnimator.ofFloat(categoryList, "translationY", categoryList.getMeasuredHeight(), 0);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animator1, animatorList);
        set.setDuration(200);
        set.start();
    }

    /**
     * Views become GONE only after the 200 ms animation ends. Until then onBackPressed still
     * sees the list as visible.
     */
    private void hideCategoryList() {
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(mask, "alpha", 1f, 0);
        // Mirror of showCategoryList: the mask fades out while the list slides down by its
        // measured height.
        ObjectAnimator animatorList = ObjectAnimator.ofFloat(categoryList, "translationY", 0, categoryList.getMeasuredHeight());
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animator1, animatorList);
        set.setDuration(200);
        set.addListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mask.clearAnimation();
                mask.setVisibility(View.GONE);
                categoryList.clearAnimation();
                categoryList.setVisibility(View.GONE);
            }
        });
        set.start();
    }

    private void uploadNextImage() {
        // Only the first queued path is uploaded; handleResponse removes it on success and calls
        // back here. With three paths, three uploads run one after another, and the empty queue
        // then leads to submitOrUploadMessage.
        if (pendingUploadPaths == null || pendingUploadPaths.isEmpty()) {
            submitOrUploadMessage();
            return;
        }
        String currentPath = pendingUploadPaths.get(0);
        initHandler();
        FileManager.getInstance(getActivity()).upload(currentPath, null, null, null, new WeakRefResponseListener(this));
    }

    private void submitOrUploadMessage() {
        // Each photo media whose local file still exists and has an uploaded id gets that id in
        // place of its path. Media of other types, or whose file is gone, keep their extension.
        if (uploadedUrls != null && !uploadedUrls.isEmpty()) {
            if (pendingMessages != null && !pendingMessages.isEmpty()) {
                for (Message message : pendingMessages) {
                    List<Media> medias = message.getMedias();
                    if (medias != null && !medias.isEmpty()) {
                        for (Media media : medias) {
                            if (media == null || !"photo".equals(media.getType()))continue;
                            String path = media.getExtension();
                            File file = new File(path);
                            if (!file.exists() || !uploadedUrls.containsKey(path))continue;
                            // The extension is cleared so the message carries only the file id,
                            // not the local path.
                            media.setExtension(null);
                            media.setFileId(uploadedUrls.get(path));
                        }
                    }
                }
            }
        }

        // Queued files go back to uploading; with the queue empty, the parent message is sent and
        // its answer arrives as request 1026.
        if (pendingUploadPaths != null && !pendingUploadPaths.isEmpty()) {
            uploadNextImage();
        } else {
            initHandler();
            MessageManager.getInstance(getAppContext()).updateGroupMessage(submitMessage, getCurrentUserId(), false, new WeakRefResponseListener(this));
        }
    }

    protected void submitSelected(ArrayList<String> paths) {
        // Edit-class mode turns the paths into child messages and uploads. Otherwise the result
        // intent is built from selectedPaths, not from the paths argument, together with the group
        // and message types.
        if (editClass) {
            if (paths == null || paths.isEmpty()) {
                return;
            }
            pendingMessages = new ArrayList<>();
            Integer sortIndex = position;
            // Files that no longer exist are skipped. With position 4 and three existing files,
            // the children get sort indexes 4, 5 and 6.
            for (String path : paths) {
                File file = new File(path);
                if (!file.exists()) {
                    continue;
                }
                Message item = new Message();
                if (sortIndex != null) {
                    item.setSortIndex(sortIndex);
                    sortIndex++;
                }
                item.setType("1100");
                item.setMsgType("2");
                item.setStatus("1");
                List<Media> medias = new ArrayList<>();
                Media media = new Media();
                media.setType("photo");
                media.setFileName(file.getName());
                media.setExtension(path);
                medias.add(media);
                item.setMedias(medias);
                pendingMessages.add(item);
                if (pendingUploadPaths == null) {
                    pendingUploadPaths = new ArrayList<>();
                }
                // A repeated path is queued for upload only once, but each occurrence still gets
                // its own child message, and all of them receive the same file id.
                if (!pendingUploadPaths.contains(path)) {
                    pendingUploadPaths.add(path);
                }
            }
            // If none of the files exist, nothing happens: no loading dialog, no upload and no
            // message.
            if (pendingMessages != null && !pendingMessages.isEmpty()) {
                submitMessage = new Message();
                submitMessage.setType("1073");
                submitMessage.setGroupId(groupNumber);
                if (!StringUtils.isEmpty(msgId)) {
                    // Long.valueOf throws NumberFormatException if msgId is not a plain number.
                    submitMessage.setId(Long.valueOf(msgId));
                }
                submitMessage.setChildren(pendingMessages);
                showLoadingRes(R.string.submitting_data, true);
                if (pendingUploadPaths != null && !pendingUploadPaths.isEmpty()) {
                    uploadNextImage();
                }
            }
        } else {
            Intent data = new Intent();
            data.putExtra("selected_paths",
                    selectedPaths.toArray(new String[selectedPaths.size()]));
            data.putExtra("group_type", groupType);
            data.putExtra("message_type", messageType);
            finishWithResult(data);
        }
    }

    /**
     * Returns false for every event, so the list still scrolls and delivers item clicks normally.
     */
    private class ListTouchListener implements View.OnTouchListener {

        /**
         * Row under the finger when the touch started; pointToPosition gives a negative value when
         * the point is outside every row.
         */
        private int lastDownPosition;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    lastDownPosition = categoryList.pointToPosition((int) event.getX(), (int) event.getY());
                    break;

                case MotionEvent.ACTION_UP:
                    int position = categoryList.pointToPosition((int) event.getX(), (int) event.getY());
                    // a tap that starts and ends outside any list row closes the list
                    if (position < 0 && lastDownPosition < 0) {
                        hideCategoryList();
                    }
                    break;
            }
            return false;
        }
    }

    /**
     * One MediaStore bucket as shown in the album list; bucket id 0 is the one used by
     * allCategory.
     */
    private static class AlbumItem {
        private long bucketId;
        private String bucketName;

        public long getBucketId() {
            return bucketId;
        }

        public String getBucketName() {
            return bucketName;
        }

        public void setBucketId(long bucketId) {
            this.bucketId = bucketId;
        }

        public void setBucketName(String bucketName) {
            this.bucketName = bucketName;
        }
    }

    private class AlbumAdapter extends ContextListAdapter<AlbumItem> {

        public AlbumAdapter(Context context) {
            super(context);
        }

        @Override
        public View createView(int position, View view, ViewGroup parent) {
            AlbumViewHolder holder;
            if (view == null) {
                view = getInflater().inflate(R.layout.pref_item, parent, false);
                holder = new AlbumViewHolder();
                view.setTag(holder);
                holder.nameView = (TextView) view.findViewById(R.id.key);
            } else {
                holder = (AlbumViewHolder) view.getTag();
            }
            AlbumItem item = (AlbumItem) getItem(position);
            holder.nameView.setText(StringUtils.nullToEmpty(item.getBucketName()));
            return view;
        }

        class AlbumViewHolder {
            TextView nameView;
        }
    }

    /**
     * When showCapture is set, position 0 is the capture tile and image i sits at position i + 1.
     * getItem takes the unshifted index into paths, so getView and onItemClick subtract one
     * themselves.
     */
    private class ImageGridAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private ArrayList<String> paths;
        private ArrayList<String> checkedPaths;
        private boolean showCapture;

        public ImageGridAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getViewTypeCount() {
            // Two view types keep a recycled capture tile from being reused as an image cell, and
            // the reverse.
            return 2;
        }

        @Override
        public int getCount() {
            int count = paths == null ? 0 : paths.size();
            // The capture tile adds one cell; for example, 40 paths with capture on give 41 cells.
            return showCapture ? count + 1 : count;
        }

        @Override
        public Object getItem(int position) {
            return paths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0 && showCapture) {
                return 1;
            }
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            if (type == 1) {
                return convertView == null
                        ? inflater.inflate(R.layout.select_images_grid_capture_item, parent, false)
                        : convertView;
            }
            GridViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.select_images_grid_item, parent, false);
                holder = new GridViewHolder();
                convertView.setTag(holder);
                holder.image = (AdapterOptimizedImageView) convertView.findViewById(R.id.image);
                holder.image.setHeightScale(1.0f);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
                // The grid's onItemClick, not the checkbox, changes the selection; the checkbox
                // only displays it.
                holder.checkBox.setClickable(false);
            } else {
                holder = (GridViewHolder) convertView.getTag();
            }
            String item = (String) getItem(position - (showCapture ? 1 : 0));
            holder.image.setImageUri(item);
            // The check state is redrawn from the shared selection on every bind, so a recycled
            // cell never keeps a stale check.
            if (checkedPaths != null && checkedPaths.contains(item)) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
            return convertView;
        }

        public void setShowCapture(boolean showCapture) {
            this.showCapture = showCapture;
        }

        public boolean isShowCapture() {
            return showCapture;
        }

        public void setPaths(ArrayList<String> paths) {
            this.paths = paths;
        }

        public void setCheckedPaths(ArrayList<String> checkedPaths) {
            this.checkedPaths = checkedPaths;
        }

        class GridViewHolder {
            public AdapterOptimizedImageView image;
            public CheckBox checkBox;
        }
    }

    /**
     * Runs the MediaStore image query off the main thread and groups the results for
     * onLoadFinished.
     */
    private static class ImageLoader extends BaseMessageLoader<ImageLoader.LoadResult> {

        /**
         * loadInBackground reads these columns by index 0, 1 and 2, so their order must not
         * change.
         */
        private static final String[] PROJECTION =
                new String[]{
                        MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.BUCKET_ID,
                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME
                };

        public ImageLoader(Context context) {
            super(context);
        }

        @Override
        protected void onReleaseResources(LoadResult data) {
            // Empties the result's collections in place; the fragment holds these same objects.
            data.clear();
        }

        @Override
        protected void onStartLoading() {
            // The query runs when content has changed or when the data field is null; otherwise
            // forceLoad is skipped.
            if (takeContentChanged() || data == null) {
                forceLoad();
            }
        }

        @Override
        public LoadResult loadInBackground() {
            SystemClock.uptimeMillis();
            LoadResult result = new LoadResult();
            Cursor cursor = null;
            HashMap<Long, ArrayList<String>> pathsMap = null;
            ArrayList<AlbumItem> items = null;
            ArrayList<String> paths = null;
            try {
                ContentResolver resolver = getContext().getContentResolver();
                // Ordering by date added, newest first, sets the order of allPaths, of each
                // album's list and of the albums themselves.
                cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION, null, null,
                        MediaStore.Images.Media.DATE_ADDED + " DESC");
                if (cursor != null && cursor.getCount() > 0) {
                    items = new ArrayList<AlbumItem>();
                    pathsMap = new HashMap<Long, ArrayList<String>>();
                    paths = new ArrayList<String>();
                    String path;
                    while (cursor.moveToNext()) {
                        path = cursor.getString(0);
                        File file = new File(path);
                        // Rows whose file no longer exists on disk are skipped, so they appear
                        // neither in the grid nor in the counts.
                        if (!file.exists())continue;
                        long categoryId = cursor.getLong(1);
                        ArrayList<String> categoryPaths = pathsMap.get(categoryId);
                        // The first row met for a bucket creates its AlbumItem, with the name
                        // taken from that row.
                        if (categoryPaths == null) {
                            categoryPaths = new ArrayList<String>();
                            pathsMap.put(categoryId, categoryPaths);
                            AlbumItem item = new AlbumItem();
                            item.setBucketId(categoryId);
                            item.setBucketName(cursor.getString(2));
                            items.add(item);
                        }
                        categoryPaths.add(path);
                        paths.add(path);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                ContentQueries.closeCursor(cursor);
            }
            // whatever was collected before a failure is still delivered
            result.setAlbums(items);
            result.setAlbumPaths(pathsMap);
            result.setAllPaths(paths);
            return result;
        }

        /**
         * All three fields stay null when the cursor is null or has no rows, which shows as an
         * empty grid with only the all-images album.
         */
        public static class LoadResult {
            private ArrayList<AlbumItem> albums;
            private HashMap<Long, ArrayList<String>> albumPaths;
            private ArrayList<String> allPaths;

            public void setAlbumPaths(HashMap<Long, ArrayList<String>> albumPaths) {
                this.albumPaths = albumPaths;
            }

            public ArrayList<AlbumItem> getAlbums() {
                return albums;
            }

            public HashMap<Long, ArrayList<String>> getAlbumPaths() {
                return albumPaths;
            }

            public void clear() {
                // Clears every list in place, including each album's path list, so holders of
                // these same objects see them empty too.
                if (albums != null) {
                    albums.clear();
                }
                if (albumPaths != null && !albumPaths.isEmpty()) {
                    for (ArrayList<String> list : albumPaths.values()) {
                        list.clear();
                    }
                    albumPaths.clear();
                }
                if (allPaths != null) {
                    allPaths.clear();
                }
            }

            public ArrayList<String> getAllPaths() {
                return allPaths;
            }

            public void setAlbums(ArrayList<AlbumItem> albums) {
                this.albums = albums;
            }

            public void setAllPaths(ArrayList<String> allPaths) {
                this.allPaths = allPaths;
            }
        }
    }
}
