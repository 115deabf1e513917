/*
 * Hosts a three-tab gallery screen on top of SearchMessageFragment and, for some groups, asks the
 * user to register a face. Tab 0 shows the inherited card layout. Tabs 1 and 2 hide it and show a
 * frame holding one of two timeline child fragments, kept in a SparseArray at keys 0 and 1. In
 * onActivityCreated, when the group type passes CommUtils.isTypeTwentyFive and nothing is recorded
 * as evaluated today, a face list is requested. checkDetects then looks for a member with no faces
 * and opens an OptionsDialog. The id checked is the session parent id in parent mode and the
 * current user otherwise; parent mode comes from the cached user type.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.soldalix.architecture.brushface.UserFacesListFragment;
import cn.soldalix.architecture.comm.CommUtils;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.FaceDetectManager;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.FaceDetectResp;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.adapter.SimpleAdapter;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.utils.FragmentFactory;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

@FragmentName("GalleryFragment")
public class GalleryFragment extends SearchMessageFragment implements BaseQuickAdapter.OnItemClickListener {

    private RecyclerView tabRecyclerView;

    private TabAdapter tabAdapter;

    private FrameLayout contentFrame;

    /**
     * Child fragments for the content frame: key 0 is the first timeline and key 1 the second, so
     * tab position p maps to key p - 1.
     */
    private SparseArray<Fragment> fragments;
    private FragmentManager fragmentManager;

    /**
     * Starts as the first timeline, the only fragment added to the child manager in onViewCreated.
     */
    private Fragment currentFragment = null;

    /**
     * Filled by getUserType. An empty value counts as not cached, so the lookup runs again on the
     * next call.
     */
    private String cachedUserType;
    /**
     * Kept so onDestroyView can dismiss the dialog.
     */
    private OptionsDialog faceDialog;

    //切换到指定位置的Fragment
    private void  switchToFragment(int position) {
        // A key with no fragment, or the fragment already shown, leaves the frame unchanged.
        Fragment nextFragment = fragments.get(position);
        if (nextFragment != null) {
            if (nextFragment != currentFragment) {
                Utility.switchFragment(currentFragment, nextFragment, fragmentManager);
                currentFragment = nextFragment;
            }
        }
    }

    /**
     *返回用户类型
     * @return 用户类型
     */
    private String getUserType() {
        // Tries the member record for the searched group first. It falls back to the profile type
        // when there is no group number or the member lookup gives an empty type.
        if (StringUtils.isEmpty(cachedUserType)) {
            String type = null;

            if (!StringUtils.isEmpty(searchGroupNumber)) {
                type = ContentQueries.Member.queryUserType(getActivity(), searchGroupNumber, getCurrentUserId(),
                        getCurrentUserId());
            }
            if (StringUtils.isEmpty(type)) {
                type = ContentQueries.UserProfile.queryType(getActivity(), getCurrentUserId());
            }

            cachedUserType = type;
        }
        return cachedUserType;
    }
    /**
     * 根据用户类型判断
     */
    private boolean isParentMode() {
        // Parent mode depends only on the type from getUserType, tested with
        // CommUtils.isTypeThree.
        String type = getUserType();
        return CommUtils.isTypeThree(type);
    }

    @Override
    protected void handleResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()) {
            // 人脸列表
            case 15361:
                FaceDetectResp detectResp = (FaceDetectResp) response.getData();
                // Only code 1 with a non-empty detect list reaches checkDetects; a success with an
                // empty list does nothing.
                if (detectResp != null && detectResp.getCode() == 1) {
                    List<FaceDetectResp.FaceDetectItem> dataList = detectResp.detects;
                    if (Utility.isCollectionNotEmpty(dataList)) {
                        checkDetects(dataList);
                    }
                } else {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                }
                break;
                default:
                    super.handleResponse(response);
        }
    }

    @Override
    protected void onPrepare() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // In parent mode the daily check uses the session's parent id; otherwise it uses the
        // current user id.
        String chosenId = isParentMode() ? GroupSession.getParentId() : getCurrentUserId();
        boolean evaluated = UserPreferences.isEvaluatedToday(chosenId);
        // The face list is requested only when both conditions hold, and the reply returns to
        // handleResponse.
        if(CommUtils.isTypeTwentyFive(GroupSession.getGroupType()) && !evaluated) {
            new FaceDetectManager(getAppContext()).listUserFaces2(new WeakRefResponseListener(this));
        }

    }

    /**
     * In parent mode it scans for the entry whose userId equals the session parent id parsed as a
     * long. It stops at the first such entry that has no faces and uses that entry's name in the
     * dialog. Otherwise only the first entry is checked, and an empty face list opens the dialog
     * with no name. Any exception, such as a parent id that is not a number, is caught and
     * printed, and no dialog appears.
     */
    private void checkDetects(List<FaceDetectResp.FaceDetectItem> dataList) {
        try {
            boolean parentMode = isParentMode();
            if (parentMode) {
                for (FaceDetectResp.FaceDetectItem item : dataList) {
                    if (item.userId == Long.parseLong(GroupSession.getParentId())
                            && Utility.isCollectionEmpty(item.faces)) {
                        showNoFaceDialog(item.name);
                        break;
                    }
                }
            } else {
                FaceDetectResp.FaceDetectItem item = dataList.get(0);
                if (Utility.isCollectionEmpty(item.faces)) {
                    showNoFaceDialog("");
                }
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    private void showNoFaceDialog(String name) {
        faceDialog = OptionsDialog.create(getActivity());
        faceDialog.setTitleVisible(true);
        // The title is the person's name followed by the no-face text; the name is empty outside
        // parent mode.
        faceDialog.setTitle(name + getString(R.string.no_face_id));
        faceDialog.addItem(Constants.EnableState.enabled.intValue(), R.string.now_input);
        faceDialog.addItem(Constants.EnableState.disabled.intValue(), R.string.next_time_input);
        // Choosing the disabled option closes the dialog. Choosing the enabled one opens the face
        // list screen through UserFacesListFragment.start.
        faceDialog.setOnItemSelectedListener(new OptionsDialog.OnItemSelectedListener() {
            @Override
            public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {
                int id = item.getId();
                if (Constants.EnableState.disabled.intValue() == id) {
                    dialog.dismissDialog();

                } else if (id == Constants.EnableState.enabled.intValue()) {
                    UserFacesListFragment.start(getActivity());
                }
            }
        });
        faceDialog.show();
        // After the dialog is shown, the hint date is stored under the same id that
        // onActivityCreated chooses.
        String chosenId = isParentMode() ? GroupSession.getParentId() : getCurrentUserId();
        UserPreferences.setInputFaceHintDate(chosenId);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.gallery;
    }

    @Override
    public void onDestroyView() {
        // A dialog still on screen is dismissed before the view is destroyed, and the reference is
        // dropped.
        if(faceDialog != null) {
            if(faceDialog.isShowing()) {
                faceDialog.dismissDialog();
            }
            faceDialog = null;
        }

        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tabRecyclerView = view.findViewById(R.id.recycle_view);
        contentFrame = view.findViewById(R.id.content_frame);

        // Three tabs are created with the first one selected. Only the last two have child
        // fragments.
        List<TabItem> tabItems = new ArrayList<>();
        tabItems.add(new TabItem(getString(R.string.card), true));
        tabItems.add(new TabItem(getString(R.string.timeline), false));
        tabItems.add(new TabItem(getString(R.string.photo_wall), false));

        tabAdapter = new TabAdapter(R.layout.summary_switch_item_v2, tabItems);
        tabAdapter.setOnItemClickListener(this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.HORIZONTAL, false);

        tabRecyclerView.setAdapter(tabAdapter);
        tabRecyclerView.setLayoutManager(linearLayoutManager);

        fragments = new SparseArray<>();
        fragmentManager = getChildFragmentManager();

        // The first timeline is built from this fragment's arguments. The second is built from the
        // inherited root view, group numbers and group id.
        TimelineFragment timelineFragment = FragmentFactory.createFragment(TimelineFragment.class, getArguments());
        TimelineFragment2 timelineFragment2 = TimelineFragment2.newInstance(rootView,
                searchGroupNumber, groupId, groupNumber, false);
        currentFragment = timelineFragment;
        // Only the first timeline is added here. The second is handed to Utility.switchFragment
        // when its tab is first chosen.
        Utility.addFragment(currentFragment, fragmentManager);
        fragments.put(0, timelineFragment);
        fragments.put(1, timelineFragment2);

        Log.e("lihua","getGroupType--->"+GroupSession.getGroupType());
        Log.e("lihua","getGroupType--->"+GroupSession.getParentId());
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

        // Marks the tapped tab, then shows the card layout for tab 0, or the content frame and a
        // child fragment for tabs 1 and 2; tab 2, for example, switches to key 1, the second
        // timeline.
        tabAdapter.selectTab(position);
        if (position==0){
            cardLayout.setVisibility(View.VISIBLE);
            contentFrame.setVisibility(View.GONE);
        }else {
            cardLayout.setVisibility(View.GONE);
            contentFrame.setVisibility(View.VISIBLE);
            switchToFragment(position-1);
        }
    }

    /**
     * Title and selection flag of one tab; convert reads the flag field directly.
     */
    private static class TabItem {

        private String title;

        private boolean selected;

        TabItem(String title, boolean selected) {
            this.title = title;
            this.selected = selected;
        }

        public String getTitle() {
            return title;
        }


        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

    private class TabAdapter extends SimpleAdapter<TabItem> {

        TabAdapter(@LayoutRes int layoutResId, @Nullable List<TabItem> data) {
            super(layoutResId, data);
        }

        /**
         * The background depends on position: the first tab gets the left rounded drawable, the
         * last the right rounded one, and any tab between them the selector. With three tabs,
         * positions 0, 1 and 2 get left, selector and right. The selection flag is applied through
         * TextView.setSelected.
         */
        @Override
        protected void convert(@NonNull BaseRVHolderWrapper helper, TabItem item) {
            super.convert(helper, item);

            int position = helper.getAdapterPosition();
            View view = helper.getView(R.id.value);
            if (position == 0) {
                view.setBackground(ContextCompat.getDrawable(getAppContext(), R.drawable.bg_left_round));
            } else {
                List<TabItem> data = getData();
                if (position == data.size() - 1) {
                    view.setBackground(ContextCompat.getDrawable(getAppContext(), R.drawable.bg_right_round));
                } else {
                    view.setBackground(ContextCompat.getDrawable(getAppContext(),
                            R.drawable.bg_summary_switch_selector));
                }
            }

            helper.setText(R.id.value, item.getTitle());
            TextView textView = (TextView) view;
            textView.setSelected(item.selected);
        }

        /**
         * Clears every flag, sets the tapped one and redraws all rows, so convert applies the new
         * states.
         */
        public void selectTab(int positon) {
            for (TabItem tabItem : mData) {
                tabItem.setSelected(false);
            }
            mData.get(positon).setSelected(true);
            notifyDataSetChanged();
        }
    }



}
