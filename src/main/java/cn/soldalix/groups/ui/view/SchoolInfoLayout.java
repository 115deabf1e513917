/*
 * Shows the profile of a school or campus group inside a fragment. It fills the labels first from
 * the locally stored group row, then from a cached school info response, then from a fresh one.
 * The host inflates the layout, which runs onFinishInflate to bind views and listeners. It then
 * calls init with the fragment, group id and campus flag, forwards activity results to
 * handleActivityResult, and calls release at the end. Server replies reach onResponse, and its
 * school info case goes through setSchoolInfo, which refreshes the space name, address, managers
 * and parent unit. A content observer on the group URI re-reads the address and parent unit
 * whenever group data changes.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soldalix.architecture.comm.CommUtils;
import cn.soldalix.architecture.comm.GroupPermissionSwitchFragment;
import cn.soldalix.groups.AppConfig;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.logic.content.ContentQueries.AppInfo2;
import cn.soldalix.groups.logic.content.ContentQueries.GroupInfo2;
import cn.soldalix.groups.logic.content.ContentQueries.Member;
import cn.soldalix.groups.logic.content.ContentQueries.MessageRecord2;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.model.ViewImage;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.logic.transport.data.Address;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.logic.transport.data.SchoolResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.EditSingleText;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.ViewImages;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.fragment.GroupDescFragment;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.UriChangeObserver;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.oem.GroupInvitationFragment;
import app.about.AboutAppFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for every bound item and as the response listener for its own
 * requests, so both entry points dispatch on ids.
 */
public class SchoolInfoLayout extends RelativeLayout implements View.OnClickListener, Response.ResponseListener {

    /**
     * Local group id passed to init, used for database lookups and passed on to the settings and
     * manager screens.
     */
    private String groupId;
    /**
     * Set from the stored group row, or replaced by a non-empty group id from the school info;
     * null until one of these arrives, and several clicks and refreshes return early while it is
     * empty.
     */
    private String groupNumber;
    /**
     * Set from the org type in init and forced true when the school info has no school type;
     * setSchoolInfo never sets it back to false.
     */
    private boolean invitationMissing;
    private TextView groupName;
    private TextView schoolFullName;
    private TextView schoolInfoNumber;
    private TextView schoolInfoNumberKey;
    private TextView schoolType;
    private TextView schoolArea;
    private View schoolTypeLayout;
    private View groupNumberView;
    private ImageView avatar;
    private ManagerAvatarsBar managerAvatars;
    private TextView belongName;
    private View managersLayout;
    /**
     * Group row read in init and re-read after a description edit returns no data; null when the
     * group is not in the local store.
     */
    private GroupInfo2 group;
    private View groupSwitchLayout;
    private ImageView groupNumberArrow;
    private ImageView groupQrCode;
    /**
     * Host fragment used to start screens, show loading and show toasts; release sets it to null.
     */
    private BaseFragment2 baseFragment;
    private String title;
    private PersonInfoEditView personInfoEdit;
    private GroupManager groupRequest;
    private ViewGroup appEntryItem;
    private Context context;
    private UriChangeObserver contentObserver;
    private String userId;
    private View campusLayout;
    private TextView spaceName;
    private View schoolAddressLayout;
    private TextView schoolAddress;
    private View spaceNameLayout;
    private View schoolFullNameItem;
    private TextView groupDesc;
    private View groupDescLayout;
    private TextView groupVitalityKey;
    private View groupNameLayout;
    private View schoolImageLayout;


    private View schoolBelongLayout;
    /**
     * Chooses which group content URI is queried and observed, via getGroupUri.
     */
    private boolean isCampus;

    /**
     * Message id of the first stored m_group_space record; when present it is sent as the metadata
     * id after a space-name edit.
     */
    private String spaceId;
    /**
     * True when the user manages the group or has the education manager preference; it decides
     * whether the space-name and description editors open.
     */
    private boolean canEdit;
    /**
     * Parent unit returned by the belong lookup; while it is null, tapping the belong row opens
     * the belong setting screen instead of the info screen.
     */
    private SchoolResp.SchoolInfo belongInfo;
    private String orgType;


    /**
     * isCampus stays false until init runs, so anything built during inflation gets the plain
     * group URI.
     */
    private Uri getGroupUri() {
        return isCampus ? ContentUris2.GroupUris.CAMPUS_CONTENT_URI : ContentUris2.GroupUris.CONTENT_URI;
    }

    /**
     * Applies school info to the views. init calls it with the cached response and onResponse
     * calls it with the fresh one, so it can run twice for the same layout.
     */
    private void setSchoolInfo(SchoolResp.SchoolInfo schoolInfo) {
        if (schoolInfo == null) {
            return;
        }
        if (StringUtils.isEmpty(schoolInfo.getSchoolType())) {
            invitationMissing = true;
        }
        // An empty group id in the school info keeps the group number taken from the stored group
        // row.
        if (!StringUtils.isEmpty(schoolInfo.getGroupId())) {
            groupNumber = schoolInfo.getGroupId();
        }
        // Must be stored before refreshSpaceName, which returns early while schoolInfo is null.
        this.schoolInfo = schoolInfo;
        updateSpaceNameEnabled();
        refreshSpaceName();
        // Both branches set the same key text; they differ only in whether the school image item
        // is shown, and it is shown only outside the variants flagged by CommUtils.
        if (invitationMissing ) {
            schoolInfoNumberKey.setText(getResources().getString(R.string.invitation_title));
            schoolImageLayout.setVisibility(View.GONE);
        }else {
            schoolInfoNumberKey.setText(getResources().getString(R.string.invitation_title));
            if (!CommUtils.isFeatureDisabledC() && !CommUtils.isEnabledAlwaysFlag()){
                schoolImageLayout.setVisibility(View.VISIBLE);
            }
        }
        groupName.setText(StringUtils.nullToEmpty(schoolInfo.getName()));
        schoolFullName.setText(StringUtils.nullToEmpty(schoolInfo.getFullName()));
        schoolArea.setText(StringUtils.nullToEmpty(schoolInfo.getAreaFullName()));
        schoolType.setText(StringUtils.nullToEmpty(schoolInfo.getSchoolTypeName()));
        schoolInfoNumber.setText(StringUtils.nullToEmpty(groupNumber));
        managersLayout.setVisibility(View.VISIBLE);
        UIAction.setItemBackground(schoolTypeLayout, R.drawable.bg_pref_item_divider);

        // The manager bar reloads for the group number, which may have just changed above.
        if (managerAvatars != null) {
            managerAvatars.refreshManagers(groupNumber, userId);
        }

        if (personInfoEdit != null) {
            personInfoEdit.bind(baseFragment, userId, userId, groupNumber, "5");
        }

        // 地址
        refreshAddress();

        // the parent unit is only shown for some school types
        if (!Utility.containsOneInLastDigits(schoolInfo.getSchoolType())) {
            schoolBelongLayout.setVisibility(View.GONE);
        } else {
            if (!CommUtils.isFeatureDisabledC() && !CommUtils.isEnabledAlwaysFlag()){
                if (campusLayout != null) {
                    campusLayout.setVisibility(View.VISIBLE);
                }
            }
            // Must be made visible before loadBelongName, which returns early unless this row is
            // visible.
            schoolBelongLayout.setVisibility(View.VISIBLE);
            loadBelongName();
        }
    }


    /**
     * Returns null before init or a school response sets the number.
     */
    public String getGroupNumber() {
        return groupNumber;
    }

    /**
     * Dispatches on the clicked view's id. Every branch except the app entry one starts its screen
     * through baseFragment; the app entry branch starts it from the view's context.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            baseFragment.getActivity().onBackPressed();
        } else if (id == R.id.group_number_view) {
            if (StringUtils.isEmpty(groupNumber)) {
                return;
            }
            baseFragment.startActivity(GroupInvitationFragment.newIntent(context, groupNumber));
        } else if (id == R.id.campus_layout) {
            // Needs either a school id or a parent id on the group; when both exist, the school id
            // is used.
            if ((group == null || StringUtils.isEmpty(group.getPId())) && (schoolInfo == null || schoolInfo.getId() == null)) {
                return;
            }
            if (schoolInfo != null && schoolInfo.getId() != null) {
                baseFragment.startActivity(NormalActivity.createCampusSettingIntent(context, String.valueOf(schoolInfo.getId()), getResources().getString(R.string.school_campus_setting)));

            } else if (group != null && !StringUtils.isEmpty(group.getPId())) {
                baseFragment.startActivity(NormalActivity.createCampusSettingIntent(context, group.getPId(), getResources().getString(R.string.school_campus_setting)));
            }
        } else if (id == R.id.managers_layout) {
            if (groupId == null || groupNumber == null) {
                return;
            }
            String groupName = null;
            String type = null;
            // Without a stored group, the name falls back to the label text and the type stays
            // null.
            if (group != null) {
                groupName = group.getName();
                type = group.getType();
            } else {
                groupName = this.groupName.getText().toString();
            }
            baseFragment.startActivity(NormalActivity.createManagersIntent(context, groupId, groupNumber, groupName, type));
        } else if (id == R.id.group_vitality_layout) {
            if (StringUtils.isEmpty(groupNumber)) {
                return;
            }
            // The group number fills the %1$s slot, so group number 1234 gives
            // /rest/userintegral/showSchoolIntegral/1234, and the page title is the vitality
            // label.
            String url = ApiUrls.formatApiUrl("/rest/userintegral/showSchoolIntegral/%1$s", new Object[]{groupNumber});
            baseFragment.startActivity(ViewWebPage.createIntent(context, groupVitalityKey.getText().toString(), url));
        } else if (id == R.id.avatar) {
            if (group == null) {
                return;
            }
            ViewImage vi = new ViewImage();
            // With no logo, the bundled default cover is shown, so the viewer always gets exactly
            // one image at index 0.
            if (StringUtils.isEmpty(group.getLogo())) {
                vi.setDrawableResId(R.drawable.bg_default_school_cover_image);
            } else {
                vi.setRemoteUri(group.getLogo());
            }
            ArrayList<ViewImage> images = new ArrayList<ViewImage>();
            images.add(vi);

            Intent intent = ViewImages.createIntentFromList(context, images, 0);
            ViewImages.setSingleImageMode(intent, true);
            baseFragment.startActivity(intent);
        } else if (id == R.id.group_switch_layout) {
            // Opens the group settings even while groupNumber is empty, unlike the title button
            // and setting item branch below.
            baseFragment.startActivity(NormalActivity.createGroupSettingIntent(context, groupId, groupNumber, title, "5"));
        } else if (id == R.id.member_permission_layout) {
            // no action for this item
        } else if (id == R.id.title_right_btn || id == R.id.setting_item) {
            if (StringUtils.isEmpty(groupNumber)) {
                return;
            }
            baseFragment.startActivity(NormalActivity.createGroupSettingIntent(context, groupId, groupNumber, title, "5"));
        }else if (id == R.id.school_image_layout) {
            String url=ApiUrls.buildApiUrl(ApiUrls.growthPortfolioPath);
            // For group number 1234 the portfolio URL gets ?groupId=1234&display=1 appended.
            Intent intent = ViewWebPage.createIntent(context,title,url+"?groupId=" + groupNumber +"&display=1");
            ViewWebPage.putGroupExtras(intent, groupId, groupNumber, title, "5","1172");
            ViewWebPage.setYearBook(intent,true);
            ViewWebPage.setDisplayModel(intent,"1");
            baseFragment.startActivity(intent);
        }else if (id == R.id.school_address_layout) {
            baseFragment.startActivity(NormalActivity.createSchoolAddressIntent(context, groupNumber));
        } else if (id == R.id.manager_layout) {
            // no action for this item
        } else if (id == R.id.school_belong_layout) {
            if (belongInfo == null) {
                baseFragment.startActivity(NormalActivity.createSchoolBelongSettingIntent(context, groupId, groupNumber, title));
            } else {
                baseFragment.startActivity(NormalActivity.createSchoolBelongInfoIntent(getContext(), String.valueOf(belongInfo.getId()), belongInfo.getName()));
            }
        } else if (id == R.id.space_name_layout) {
            // Opens a single-line editor filled with the current space name; the prompt is the
            // formatted please_input text, and the last argument passed is 10.
            Intent vcIntent = EditSingleText.createIntent(getContext());
            String editTitle = baseFragment.getFormattedString(R.string.please_input_fmt, R.string.space_name);
            EditSingleText.putTextExtras(vcIntent, getContext().getString(R.string.edit), spaceName.getText().toString(), editTitle, 0, editTitle, 1, false, 10);
            baseFragment.startActivityWithCallback(vcIntent, 111, new BaseFragment2.ResultCallback() {
                @Override
                public void onResult(int requestCode, int resultCode, Intent data) {
                    // The returned name becomes one m_group_space metadata entry with status 1 for
                    // this group number, and it is submitted with a loading dialog showing; the
                    // label changes before the server replies.
                    String name = data.getStringExtra("text");
                    GroupResp resp = new GroupResp();
                    List<MetaData> meta = new ArrayList<>();
                    MetaData metaData = new MetaData();
                    // Without a known record id, the metadata is sent with no id.
                    if (!StringUtils.isEmpty(spaceId)) {
                        metaData.setId(Long.valueOf(spaceId));
                    }
                    metaData.setStatus("1");
                    metaData.setGroupNumber(groupNumber);
                    metaData.setValue(name);
                    metaData.setKey("m_group_space");
                    meta.add(metaData);
                    resp.setMetaDatas(meta);
                    baseFragment.showLoadingRes(R.string.submitting_data, true);
                    GroupManager.getInstance(getContext().getApplicationContext()).updateGroupMetaData(resp, userId, new WeakRefResponseListener(SchoolInfoLayout.this));

                    spaceName.setText(name);
                }
            });

        } else if (id == R.id.group_setting_layout) {
            if (schoolInfo == null) {
                return;
            }
            // Passes the campus flag and the school's group id; the school type name goes in as
            // the text extra.
            Intent intent = GroupPermissionSwitchFragment.createIntent(getContext(), isCampus, schoolInfo.getGroupId());
            intent.putExtra("text", schoolInfo.getSchoolTypeName());
            baseFragment.startActivity(intent);
        } else if (id == R.id.item) {
            // App entry rows carry their AppInfo2 as the view tag, set in init; the group number
            // comes from GroupSession, not from this layout.
            AppInfo2 appInfo2 = (AppInfo2) v.getTag();
            Context applicationContext = getContext();
            applicationContext.startActivity(AboutAppFragment.newIntent(getContext(), appInfo2.getAppCaName(), GroupSession.getGroupNumber()));
        } else if (id == R.id.group_desc_layout) {
            if (groupDesc == null) {
                return;
            }
            String groupDesc = this.groupDesc.getText().toString();
            // Editors (canEdit, a super manager, or an education manager) get the description
            // editor under request code 112, whose result returns through handleActivityResult.
            // Other users only view the text, and an empty description shows a toast instead.
            if (canEdit || UserInfo.getInstance().superManager || UserPreferences.isEduManagerEnabled(getContext(), userId)) {
                if (group == null) {
                    return;
                }
                Intent intent = NormalActivity.createEditGroupInfoIntent(context, 1, group.getGroupId(), group.getNumber());
                String title = getResources().getString(R.string.group_info_group_desc);
                String hint = getResources().getString(R.string.hint_input_what, title);
                EditSingleText.putTextExtras(intent, title, groupDesc, hint, 0, null, 3, true, 150);
                baseFragment.startActivityForResult(intent, 112);
            } else {
                if (StringUtils.isEmpty(groupDesc)) {
                    baseFragment.showToastText(R.string.group_info_group_desc_empty);
                    return;
                }
                baseFragment.startActivity(GroupDescFragment.newIntent(context, groupDesc));
            }
        }
    }

    public SchoolInfoLayout(Context context) {
        super(context);
    }

    public SchoolInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SchoolInfoLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SchoolInfoLayout(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    /**
     * Binds child views and their click listeners once the XML children exist. init writes to
     * these fields, so it must come after this.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        avatar = (ImageView) findViewById(R.id.avatar);
        avatar.setOnClickListener(this);
        schoolFullName = (TextView) findViewById(R.id.school_full_name);
        schoolFullNameItem = findViewById(R.id.school_full_name_item);
        groupNameLayout = findViewById(R.id.group_name_layout);
        groupName = (TextView) findViewById(R.id.group_name);
        schoolType = (TextView) findViewById(R.id.school_type);
        schoolInfoNumber = (TextView) findViewById(R.id.school_info_number);
        schoolInfoNumberKey = (TextView) findViewById(R.id.school_info_number_key);
        groupQrCode = (ImageView) findViewById(R.id.group_q_code);
        groupNumberArrow = (ImageView) findViewById(R.id.group_number_arrow);

        // The school image item gets its listener here, but setSchoolInfo decides whether it is
        // visible.
        schoolImageLayout=findViewById(R.id.school_image_layout);
        schoolImageLayout.setOnClickListener(this);
        groupNumberView = findViewById(R.id.group_number_view);
        schoolArea = (TextView) findViewById(R.id.school_area);
        schoolTypeLayout = findViewById(R.id.school_type_layout);
        UIAction.setItemBackground(schoolTypeLayout, R.drawable.bg_pref_item_divider);
        campusLayout = findViewById(R.id.campus_layout);
        campusLayout.setOnClickListener(this);
        schoolBelongLayout = findViewById(R.id.school_belong_layout);
        schoolBelongLayout.setOnClickListener(this);
        belongName = (TextView) findViewById(R.id.belong_name);
        managersLayout = findViewById(R.id.managers_layout);
        managersLayout.setOnClickListener(this);
        managerAvatars = (ManagerAvatarsBar) findViewById(R.id.manager_avatars);
        groupSwitchLayout = findViewById(R.id.group_switch_layout);
        groupSwitchLayout.setOnClickListener(this);
        findViewById(R.id.group_vitality_layout).setOnClickListener(this);

        // manager_layout is clickable only when push is enabled, and crash-report builds hide it
        // whatever the push setting is.
        if (AppConfig.enablePush) {
            findViewById(R.id.manager_layout).setOnClickListener(this);
        } else {
            findViewById(R.id.manager_layout).setVisibility(View.GONE);
        }

        if (AppConfig.enableCrashReport) {
            findViewById(R.id.manager_layout).setVisibility(View.GONE);
        }
        // The setting item stays hidden, so only the title right button reaches its branch in
        // onClick.
        findViewById(R.id.setting_item).setVisibility(View.GONE);
        personInfoEdit = (PersonInfoEditView) findViewById(R.id.person_info_edit);

        schoolAddressLayout = findViewById(R.id.school_address_layout);
        schoolAddressLayout.setOnClickListener(this);
        schoolAddress = (TextView) findViewById(R.id.school_address);

        groupDesc = (TextView) findViewById(R.id.group_desc);
        groupDescLayout = findViewById(R.id.group_desc_layout);
        groupVitalityKey = (TextView) findViewById(R.id.group_vitality_key);
        groupVitalityKey.setText(R.string.school_vitality_indices);

        // Built with the URI from inflation time; init replaces it once the campus flag is known.
        contentObserver = new UriChangeObserver(getContext(), getGroupUri(), new UriChangeObserver.OnChangeListener() {
            @Override
            public void onContentChanged(boolean selfChange) {
                refreshAddress();
                loadBelongName();
            }
        });
        spaceNameLayout = findViewById(R.id.space_name_layout);

        // bindTextItem returns the value TextView of the space-name row, which refreshSpaceName
        // and the edit callback later write to.
        spaceName = UIAction.bindTextItem(this, R.id.space_name_layout, getContext().getString(R.string.space_name), null);
        UIAction.bindTitleItem(this, R.id.group_setting_layout, R.string.group_setting_title, this);
        UIAction.setItemBackground(findViewById(R.id.group_setting_layout), R.drawable.bg_pref_item_none_divider);


        // Container that init fills with one row per app.
        appEntryItem = (ViewGroup) findViewById(R.id.app_entry_item);

        // hide the school-specific items in these variants
        if (CommUtils.isFeatureDisabledC() || CommUtils.isEnabledAlwaysFlag()){
            spaceNameLayout.setVisibility(View.GONE);
            schoolFullNameItem.setVisibility(View.GONE);
            schoolImageLayout.setVisibility(View.GONE);
            schoolTypeLayout.setVisibility(View.GONE);
            campusLayout.setVisibility(View.GONE);
            TextView name = (TextView) groupNameLayout.findViewById(R.id.key);
            name.setText(R.string.payment_title);
        }
    }

    /**
     * Must run after inflation. It loads the stored group, shows a cached school response if one
     * exists, requests fresh data, and then builds the app entry rows.
     */
    public void init(BaseFragment2 baseFragment, String groupId, String title, String seqId, boolean isCampus) {
        this.title = title;
        this.baseFragment = baseFragment;
        this.groupId = groupId;
        this.isCampus = isCampus;
        this.context = getContext();
        // The observer built during inflation used the URI from before isCampus was known, so it is
        // registered again on the group URI chosen here.
        if (contentObserver != null) {
            contentObserver.unregister();
            contentObserver = new UriChangeObserver(getContext(), getGroupUri(), new UriChangeObserver.OnChangeListener() {
                @Override
                public void onContentChanged(boolean selfChange) {
                    refreshAddress();
                    loadBelongName();
                }
            });
        }
        // userId must be set before the group lookup and the manager and space-name checks that
        // follow, since they all query per user.
        this.userId = UserInfo.getInstance().getUserId();
        this.group = GroupInfo2.findGroupById(context, getGroupUri(), groupId, userId);
        String logo = null;
        if (group != null) {
            groupDesc.setText(StringUtils.nullToEmpty(group.getDesc()));
            groupDescLayout.setOnClickListener(this);
            group.getPId();
            orgType = group.getOType();
            // Starts from the org type; setSchoolInfo may later force it to true.
            invitationMissing = Utility.isValidQqNumber(orgType);
            this.groupNumber = group.getNumber();
            showGroupInfo(group);

            if (managerAvatars != null) {
                managerAvatars.refreshManagers(groupNumber, userId);
            }
            updateSpaceNameEnabled();
            refreshSpaceName();
            logo = group.getLogo();
        }

        // Created once and kept across repeated init calls.
        if (groupRequest == null) {
            groupRequest = new GroupManager(context.getApplicationContext());
        }


        // The QR entry is enabled before any group number is known; its click returns early while
        // the number is empty.
        showQrCodeEntry();
        if (!StringUtils.isEmpty(groupNumber)) {
            // The cache key combines the user, the school_info tag and the group number. The
            // timestamp passed to loadSchoolInfo stays 0 unless the cached reply has code 1 and a
            // timestamp.
            String key = GroupManager.buildGroupFileKey(userId, "school_info", groupNumber, null);
            SchoolResp resp = Utility.getContentFromCache(context, userId, key, SchoolResp.class);

            long time = 0;
            if (resp != null && resp.getCode() == 1) {
                if (resp.getTs() != null) {
                    time = resp.getTs();
                }

                SchoolResp.SchoolInfo schoolInfo = resp.getSchool();
                if (schoolInfo != null) {
                    setSchoolInfo(schoolInfo);
                }
            }
            // The reply comes back to onResponse through the wrapper and is applied on top of any
            // cached info already shown.
            groupRequest.loadSchoolInfo(groupNumber, userId, time, "school_info", true, new WeakRefResponseListener(this));
        } else {
            // Without a group number, the school info is looked up by group id; with neither, no
            // request is made.
            if (!StringUtils.isEmpty(this.groupId)) {
                groupRequest.loadSchoolInfoByGroupId(this.groupId, userId, seqId, "school_info", true, 0L, new WeakRefResponseListener(this));
            }
        }
        // logo is null when no group was stored; the last argument gives the default cover
        // resource.
        ImageLoader.loadRounded(context, logo, avatar, UIAction.getDefaultClassCoverResId("5"));

        // Adds a row for each app whose name is non-empty, skipping an app whose name equals the
        // one processed just before it. Only neighbouring duplicates are skipped: names A, A, B, A
        // give rows A, B, A. Rows are appended to appEntryItem.
        List<AppInfo2> appInfos = AppInfo2.queryAll(getContext(), userId);
        String appCaName = null;
        if (Utility.isCollectionNotEmpty(appInfos)) {
            for (AppInfo2 info : appInfos) {
                if (info != null && StringUtils.isNotEmpty(info.getAppCaName()) && info.getAppCaName().equals(appCaName)) {
                    continue;
                }
                appCaName = info.getAppCaName();
                if (StringUtils.isEmpty(appCaName)) {
                    continue;
                }
                View itemView = LayoutInflater.from(getContext()).inflate(R.layout.pref_item_a, appEntryItem, false);
                appEntryItem.addView(itemView);
                UIAction.bindTextItem(itemView, R.id.item, appCaName, this);
                itemView.setTag(info);
            }
        }
    }

    /**
     * Shows the QR icon and arrow and makes the group number row clickable.
     */
    private void showQrCodeEntry() {
        groupQrCode.setVisibility(View.VISIBLE);
        groupNumberArrow.setVisibility(View.VISIBLE);
        groupNumberView.setOnClickListener(this);
    }

    /**
     * Uses the group description as the full name until setSchoolInfo overwrites it with the
     * school's full name.
     */
    private void showGroupInfo(GroupInfo2 group) {
        groupName.setText(StringUtils.nullToEmpty(group.getName()));
        schoolFullName.setText(StringUtils.nullToEmpty(group.getDesc()));
        if (personInfoEdit != null) {
            personInfoEdit.bind(baseFragment, userId, userId, groupNumber, "5");
        }
    }

    private SchoolResp.SchoolInfo schoolInfo;

    /**
     * Does nothing without a stored group, which leaves canEdit false and adds no click listener
     * to the space-name row.
     */
    private void updateSpaceNameEnabled() {
        if (group != null) {
            canEdit = Member.isManager(getContext(), group.getNumber(), userId, userId) || UserPreferences.isEduManagerEnabled(getContext(), userId);
            spaceNameLayout.setOnClickListener(canEdit ? this : null);
            spaceNameLayout.findViewById(R.id.arrow).setVisibility(canEdit?View.VISIBLE:View.GONE);
        }
    }

    /**
     * Dispatches on the request id of the reply.
     */
    @Override
    public void onResponse(Response response) {
        switch (response.getRequestInfo().getRequestId()) {
            // First dismisses the loading indicator, then uses the same parent-unit handling as
            // 353.
            case 285:
                if (baseFragment != null) {
                    baseFragment.dismissLoading();
                }
                // falls through to the parent unit handling
            case 353: {
                SchoolResp resp = (SchoolResp) response.getData();
                // For these ids, a missing body or a code other than 1 is ignored without a
                // message, while the school info case shows the response message.
                if (resp == null || resp.getCode() != 1) {
                    return;
                }

                // Stored so the belong row click can open the info screen for this unit.
                belongInfo = resp.getSchool();
                if (belongInfo == null) {
                    return;
                }

                belongName.setText(StringUtils.nullToEmpty(belongInfo.getName()));
            }
            break;
            // On success, the school info reply goes through setSchoolInfo, the same path the
            // cached copy took in init.
            case 266:
                SchoolResp resp = (SchoolResp) response.getData();
                if (resp == null || resp.getCode() != 1) {
                    UIAction.showResponseMessage(baseFragment, context, response, 0);
                    return;
                }

                SchoolResp.SchoolInfo schoolInfo = resp.getSchool();
                if (schoolInfo == null) {
                    return;
                }

                setSchoolInfo(schoolInfo);
                break;
        }
    }

    /**
     * Releases the manager avatar bar and unregisters the observer; after this, group changes no
     * longer trigger refreshes.
     */
    public void release() {
        if (baseFragment != null) {
            baseFragment = null;
        }
        if (managerAvatars != null) {
            managerAvatars.release();
        }
        if (contentObserver != null) {
            contentObserver.unregister();
            contentObserver = null;
        }
    }

    /**
     * Receives results forwarded by the host. Request 1001 goes to the person-info editor, and 112
     * is the description editor started from onClick.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1001:
                if (personInfoEdit != null) {
                    personInfoEdit.onActivityResult(requestCode, resultCode, data);
                }
                break;
            case 112:
                // With no result data, the description is re-read from the stored group; otherwise
                // the edited text comes from the group_name extra.
                if (data == null) {
                    group = GroupInfo2.findGroupById(context, getGroupUri(), groupId, userId);
                    groupDesc.setText(StringUtils.nullToEmpty(group.getDesc()));
                } else {
                    String groupDesc = data.getStringExtra("group_name");
                    this.groupDesc.setText(StringUtils.nullToEmpty(groupDesc));
                }
                break;
        }
    }

    /**
     * In the flagged variants the address row is hidden and nothing is queried. Otherwise it is
     * filled from stored m_school_address records: one record shows its place, several show a
     * count, and none clears the text.
     */
    private void refreshAddress() {
        if (CommUtils.isFeatureDisabledC() || CommUtils.isEnabledAlwaysFlag()) {
            schoolAddressLayout.setVisibility(View.GONE);
            return;
        }
        schoolAddressLayout.setVisibility(View.VISIBLE);

        if (StringUtils.isEmpty(groupNumber)) {
            return;
        }
        List<MessageRecord2> records = MessageRecord2.queryByTypes(context, groupNumber, new String[]{"m_school_address"}, userId);
        if (records != null && !records.isEmpty()) {
            if (records.size() == 1) {
                Address address = Address.fromJson(records.get(0).getObj());
                // A record that does not parse leaves the previous text in place.
                if (address == null) {
                    return;
                }
                this.schoolAddress.setText(address.place);
            } else {
                // With three records, group_count_fmt is formatted with 3.
                this.schoolAddress.setText(getResources().getString(R.string.group_count_fmt, records.size()));
            }
        } else {
            this.schoolAddress.setText("");
        }
    }


    /**
     * Called from setSchoolInfo and from the content observer. It clears the label and then asks
     * for the parent unit of the school's id; the reply is handled in onResponse.
     */
    private void loadBelongName() {
        if (this.schoolBelongLayout.getVisibility() != View.VISIBLE) {
            return;
        }
        if (StringUtils.isEmpty(groupNumber)) {
            return;
        }
        belongName.setText("");
        groupRequest.loadSchoolBelong(String.valueOf(schoolInfo.id), this);
    }

    /**
     * Returns early until school info has arrived. The label shows the stored m_group_space value,
     * or otherwise a default chosen by org type: education first, then the isValidQqNumber check,
     * then the school default.
     */
    private void refreshSpaceName() {
        if (schoolInfo == null) {
            return;
        }

        final ArrayList<MessageRecord2> messageRecord2s = MessageRecord2.queryByTypes(getContext(), groupNumber, new String[]{"m_group_space"}, userId);
        if (Utility.isCollectionNotEmpty(messageRecord2s)) {
            // Only the message id of the first record is kept, and it is used as the metadata id
            // when the space name is edited.
            spaceId = String.valueOf(messageRecord2s.get(0).getMId());
        }
        String value = MessageRecord2.queryValue(getContext(), userId, "m_group_space", groupNumber);
        if (StringUtils.isNotEmpty(value)) {
            spaceName.setText(value);
        } else {
            spaceName.setText(CommUtils.isEducationOrg(orgType) ? R.string.group_education_space : (Utility.isValidQqNumber(orgType) ? R.string.group_enterprise_space : R.string.group_school_space));
        }
    }

}
