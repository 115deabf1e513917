/*
 * Shows a course outline grouped by section, and drives playback on the detail screen through
 * RxBus. On the outline response, each media gets the id "section-index" (for example "2-0").
 * Video, audio and url entries are collected into items in outline order, and a PicDisplaySetting
 * tells the parent whether any are playable. A clicked entry, the first auto-start when the page
 * becomes visible, a saved last-played entry and a CompleteFlag each post a FileInfo that the
 * parent's player consumes. The selected entry's id is stored per group and user when the view is
 * destroyed, and it is read back on the next outline load.
 */
package cn.soldalix.oem;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AppPreferences;
import cn.soldalix.groups.logic.CourseManager;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.data.CompleteFlag;
import cn.soldalix.groups.logic.transport.data.CourseOutlineResp;
import cn.soldalix.groups.logic.transport.data.FileInfo;
import cn.soldalix.groups.logic.transport.data.MediaGroup;
import cn.soldalix.groups.logic.transport.data.PicDisplaySetting;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.DisposableUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.RxBus;
import cn.soldalix.groups.utils.SpaceItemDecoration;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@FragmentName("DirectoryFragment")
public class CourseDirectoryFragment extends BaseFragment {

    private CourseManager requestHelper;
    /**
     * The cached group row; while it is null, the saved last-played id is neither read nor used to
     * resume.
     */
    private ContentQueries.GroupInfo2 cacheEntry;
    private String groupId;
    private CourseOutlineAdapter adapter;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * An empty value or "1" counts as no saved entry.
     */
    private String savedPlayId;
    /**
     * Playable entries only, in outline order; null until the first outline response.
     */
    private List<FileInfo> items;
    /**
     * The entry this page last sent to the player. It drives auto-advance and is the value saved
     * in onDestroyView.
     */
    private FileInfo selectedItem;
    private FileInfo initialItem;
    private Disposable completeSubscription;
    //尚未在可见时自动定位播放
    private boolean initialized = true;

    private void scrollToAndPlay() {
            // initialItem is posted and recorded as selected at once, and the delayed steps only
            // move the list. After one second, the part of the id before "-" is used as an adapter
            // position, and the list scrolls one row past it unless that is the last row. For
            // example, "2-1" with 5 adapter rows scrolls to 3. One second later, the child at
            // index minus the first visible position is clicked, and nothing happens when that
            // child is not laid out.
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    String[] splitIds = initialItem.getId().split("-");
                    if (splitIds.length > 0 && recyclerView.getAdapter() != null) {
                        int index = Integer.parseInt(splitIds[0]);
                        if (index < recyclerView.getAdapter().getItemCount() - 1) {
                            recyclerView.scrollToPosition(index + 1);
                        } else {
                            recyclerView.scrollToPosition(index);
                        }
                        recyclerView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                View view = layoutManager.getChildAt(index - layoutManager.findFirstVisibleItemPosition());
                                if (view == null) {
                                    return;
                                }
                                view.performClick();
                            }
                        }, 1000);

                    }
                }
            }, 1000);
            selectedItem = initialItem;
            RxBus.getInstance().post(initialItem);
    }

    private CourseManager getRequestHelper() {
        if (requestHelper == null) {
            requestHelper = new CourseManager(getAppContext());
        }
        return requestHelper;
    }

    private void bindEvents() {
        // Entries are matched by id, which the "section-index" numbering keeps unique. With 5
        // items, finishing index 2 posts index 3, index 3 reaches the branch that posts the last
        // item, and index 4 wraps around to index 0. An unmatched selection posts nothing.
        completeSubscription = RxBus.getInstance().subscribe(CompleteFlag.class, new Consumer<CompleteFlag>() {
            @Override
            public void accept(CompleteFlag flag) {
                if (flag.isComplete() && selectedItem != null) {
                    for (int i = 0; i < items.size(); i++) {
                        FileInfo nextFile = items.get(i);
                        if (nextFile.getId().equals(selectedItem.getId())) {
                            if (i < items.size() - 2) {
                                RxBus.getInstance().post(items.get(i + 1));
                                selectedItem = items.get(i + 1);
                            } else if (i == items.size() - 1) {
                                FileInfo file = items.get(0);
                                RxBus.getInstance().post(file);
                                selectedItem = file;
                            } else {
                                FileInfo file = items.get(items.size() - 1);
                                RxBus.getInstance().post(file);
                                selectedItem = file;
                            }
                            return;
                        }
                    }
                }
            }
        });
        adapter.setItemListener(new CourseOutlineAdapter.ItemListener() {
            @Override
            public void onItemClick(FileInfo file) {
                if (!items.isEmpty() && file.getId().equals(items.get(items.size() - 1).getId())) {
                    RxBus.getInstance().post(file);
                } else {
                    RxBus.getInstance().post(file);
                }
                // Every click posts the file and records it. An entry with status "0" also
                // requests a play URL.
                selectedItem = file;
                if ("0".equals(file.getStatus())) {
                    String id = file.getUrl();
                    Map<String, String> params = new HashMap<>(1);
                    //链接类型把地址编码后放进参数
                    if ("url".equals(selectedItem.getType())) {
                        params.put("url", Base64.encodeToString(id.getBytes(), Base64.NO_WRAP));
                        id = "test";
                    }
                    getRequestHelper().requestPlayUrl(id, params, createWeakResponseListener());
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onViewCreated, so the adapter exists for bindEvents. cacheEntry is set
        // before the outline request goes out, so the response handler can use it.
        cacheEntry = ContentQueries.GroupInfo2.findGroupByNumber(getActivity(), ContentUris2.GroupUris.CONTENT_URI, groupId, getCurrentUserId());
        getRequestHelper().requestCourseOutline(groupId, createWeakResponseListener());
        bindEvents();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            groupId = bundle.getString("group_id");
            bundle.getLong("course_category_id");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DisposableUtils.dispose(completeSubscription);
        //save
        if (selectedItem != null && !checkLogin()) {
            String type = selectedItem.getType();
            if ("audio".equals(type) || "video".equals(type) || "url".equals(type)) {
                AppPreferences.setLastPlayed(selectedItem.getId(), groupId, getCurrentUserId());
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initRecyclerView(view);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The first time this page becomes visible with items loaded, it starts from the first
        // item. Clearing initialized stops this from repeating. If the items are not loaded yet,
        // nothing happens here.
        if (isVisibleToUser && Utility.isNotEmpty(items) && initialized) {
            initialItem = items.get(0);
            scrollToAndPlay();
            initialized = false;
        }
    }

    private void initRecyclerView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycleView);
        adapter = new CourseOutlineAdapter();
        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.addItemDecoration(new SpaceItemDecoration());
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    @SuppressLint("UseSparseArrays")
    protected void handleResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()) {
            case 1344: {
                // Every media gets a "section-index" id, even ones that are not playable, so a
                // saved id such as "1-2" maps back to the same position as long as the outline
                // order is unchanged.
                List<MediaGroup> list = ((CourseOutlineResp) response.getData()).getCourseOutlines();
                if (list != null) {
                    if (cacheEntry != null) {
                        savedPlayId = AppPreferences.getLastPlayed(groupId, getCurrentUserId());
                    }
                    items = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        for (int j = 0; j < list.get(i).getMedias().size(); j++) {
                            if (Utility.isEmpty(list.get(i).getMedias())) {
                                break;
                            }
                            list.get(i).getMedias().get(j).setId(i + "-" + j);
                            if ("video".equals(list.get(i).getMedias().get(j).getType())
                                    || "audio".equals(list.get(i).getMedias().get(j).getType())
                                    || "url".equals(list.get(i).getMedias().get(j).getType())) {
                                items.add(list.get(i).getMedias().get(j));
                                // An empty or "1" saved id skips the match, and initialItem is
                                // left untouched.
                                if (!StringUtils.isNotEmpty(savedPlayId) || savedPlayId.equals("1")) {
                                    continue;
                                }
                                if (savedPlayId.equals(list.get(i).getMedias().get(j).getId())) {
                                    initialItem = list.get(i).getMedias().get(j);
                                }
                            }
                        }
                    }
                    adapter.setData(list);
                    PicDisplaySetting picDisplaySetting = new PicDisplaySetting();
                    // showPic is true only when there are no playable items, and the parent stores
                    // it as subscribed.
                    picDisplaySetting.setShowPic(items.size() == 0);
                    RxBus.getInstance().post(picDisplaySetting);
                    // Resuming a saved entry needs both a cached group row and a matching id.
                    // Otherwise nothing plays until the page becomes visible or an entry is
                    // clicked.
                    if (cacheEntry != null && initialItem != null) {
                        scrollToAndPlay();
                    }
                }
                break;
            }
        }
    }

    public static CourseDirectoryFragment newInstance(String groupId, long categoryId) {
        // The argument keys must match those read in onCreate, and categoryId is stored there but
        // not kept.
        CourseDirectoryFragment fragment = new CourseDirectoryFragment();
        Bundle args = new Bundle();
        args.putString("group_id", groupId);
        args.putLong("course_category_id", categoryId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.course_directory_fragment;
    }
}
