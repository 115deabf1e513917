/*
 * A speaker panel for a live session with two tabs: on-stage members and hand-raised members, both
 * read from a LiveMemberManager. setSpeakerData, and optionally setApplyMode, must be called
 * before the view is created. initViews builds the list and tabs, chooses the starting tab and
 * records it in currentTabTag. refreshTabs updates the tab counts and reloads whichever list is
 * current. Taps on a row's child views go to the SpeakActionListener according to the member's
 * speakBtnStatus.
 */
package cn.soldalix.architecture.live;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.soldalix.architecture.live.adapter.AnchorSpeakUserAdapter;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.VideoMeetingInfo;
import cn.soldalix.groups.trtc_live.util.LiveMemberManager;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.AppResources;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;

import com.chad.library.adapter.base.BaseQuickAdapter;

@FragmentName("SpeakTabFragment")
public class SpeakTabFragment extends BaseFragment
        implements TabLayout.BaseOnTabSelectedListener, BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemChildClickListener {
    protected TabLayout tabLayout;
    protected RecyclerView speakList;
    protected AnchorSpeakUserAdapter speakAdapter;
    /**
     * Tag of the tab whose list is shown; it is null until initViews chooses one, so refreshTabs
     * sets only the labels before that.
     */
    private String currentTabTag;

    private TabLayout.Tab listTab;
    private TabLayout.Tab applyTab;
    /**
     * Read only in initViews, so it must be set before the view is created to open on the
     * hand-raised tab.
     */
    private boolean applyMode;
    private SpeakActionListener listener;
    /**
     * Every list and count access dereferences this, so it must be set before the view is created
     * or refreshTabs is called.
     */
    private LiveMemberManager speakerData;

    private void initViews(View view) {
        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        speakList = (RecyclerView) view.findViewById(R.id.speak_list_rv);
        speakList.setLayoutManager(new LinearLayoutManager(getActivity()));
        speakAdapter = new AnchorSpeakUserAdapter();
        speakList.setAdapter(speakAdapter);
        speakAdapter.setOnItemClickListener(this);
        speakAdapter.setOnItemChildClickListener(this);

        //Tab init
        tabLayout.setVisibility(View.INVISIBLE);
        listTab = tabLayout.newTab();
        applyTab = tabLayout.newTab();
        tabLayout.addTab(listTab);
        tabLayout.addTab(applyTab);
        // Runs before the tab listener is added and while currentTabTag is null, so it only sets
        // labels and the tags that onTabSelected compares against.
        refreshTabs();
        UIAction.setupTabLayout(tabLayout);
        tabLayout.addOnTabSelectedListener(this);

        // With the listener registered, selecting the apply tab also runs onTabSelected; the lines
        // that follow set the same data and tag again.
        if (applyMode) {
            applyTab.select();
            speakAdapter.setNewData(speakerData.getHandRaisedMembers());
            currentTabTag = "live_apply_list_speakers";
        } else {
            speakAdapter.setNewData(speakerData.getStageMembers());
            currentTabTag = "live_list_speakers";
        }
    }

    public static SpeakTabFragment newInstance() {
        Bundle args = new Bundle();
        SpeakTabFragment fragment = new SpeakTabFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setSpeakerData(@NonNull LiveMemberManager speakerData) {
        this.speakerData = speakerData;
    }

    /**
     * Does nothing when the fragment is not added. A zero count shows an empty string in place of
     * the number; e.g. 3 on stage gives the formatted "3", and 0 gives "".
     */
    public void refreshTabs() {
        if (!isAdded()) {
            return;
        }
        int allSize = speakerData.getStageMembers().size();
        listTab.setText(AppResources.formatString(R.string.live_list_speakers, new Object[] {allSize == 0 ? "" : allSize}))
                .setTag("live_list_speakers");
        int applyCount = speakerData.getHandRaisedMembers().size();
        applyTab.setText(AppResources.formatString(R.string.live_apply_list_speakers, new Object[] {applyCount == 0 ? "" : applyCount}))
                .setTag("live_apply_list_speakers");

        if ("live_list_speakers".equals(currentTabTag)) {
            speakAdapter.setNewData(speakerData.getStageMembers());
        } else if ("live_apply_list_speakers".equals(currentTabTag)) {
            speakAdapter.setNewData(speakerData.getHandRaisedMembers());
        }
    }

    public void setApplyMode(boolean applyMode) {
        this.applyMode = applyMode;
    }

    /**
     * Row taps do nothing; only child-view clicks act.
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

    }

    /**
     * The member is read from the clicked view's tag, so the adapter must tag child views with a
     * MemberInfo2. Status 1 asks to speak, status 2 asks to stop, other values are ignored, and
     * nothing happens without a listener.
     */
    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        VideoMeetingInfo.MemberInfo2 speakMemberInfo = (VideoMeetingInfo.MemberInfo2) view.getTag();
        if (speakMemberInfo.speakBtnStatus == 1) {
            if (listener != null) {
                listener.onSpeakClick(speakMemberInfo);
            }
        } else if (speakMemberInfo.speakBtnStatus == 2) {
            if (listener != null) {
                listener.onStopSpeakClick(speakMemberInfo);
            }
        }
    }

    /**
     * Matches on the tags set in refreshTabs and records the choice so that later refreshes reload
     * the same list.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        if ("live_list_speakers".equals(tab.getTag())) {
            speakAdapter.setNewData(speakerData.getStageMembers());
            currentTabTag = "live_list_speakers";
        } else if ("live_apply_list_speakers".equals(tab.getTag())) {
            speakAdapter.setNewData(speakerData.getHandRaisedMembers());
            currentTabTag = "live_apply_list_speakers";
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    protected boolean hasTitleBar() {
        return false;
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.live_tab_speak_fragment;
    }

    public void setListener(SpeakActionListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks for the speak and stop-speaking buttons on a member row.
     */
    public interface SpeakActionListener {
        void onSpeakClick(VideoMeetingInfo.MemberInfo2 item);
        void onStopSpeakClick(VideoMeetingInfo.MemberInfo2 item);
    }
}
