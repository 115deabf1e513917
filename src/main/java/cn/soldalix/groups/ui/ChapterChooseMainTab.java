/*
 * Hosts two tabs, a ChapterTabFragment and a PraxisFragment, that depend on a chosen grade,
 * subject and version. On start it reads the intent extras and sets the header text from the
 * "type" string. If no version id came in, it opens SelectExampleCourse at once with request
 * 24576, and cancelling that first pick closes the screen. A newly returned version updates the
 * subtitle and both tabs. A result on request 40961 is handed back to the caller through
 * finishWithResult, with the version, subject and grade attached once a pick has been made here.
 */
package cn.soldalix.groups.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.soldalix.groups.AppConfig;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.ui.adapter.FragmentTabAdapter;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.ChapterTabFragment;
import cn.soldalix.groups.ui.fragment.PraxisFragment;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.ui.view.PagerSlidingTabStrip;
import cn.soldalix.groups.utils.FragmentFactory;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.UiUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;

public class ChapterChooseMainTab extends MGBaseFragmentActivity implements View.OnClickListener , OptionsDialog.OnItemSelectedListener {

    /**
     * Starts with the "sub_title" extra; after each new pick it shows the grade, subject and
     * version names joined with no separator.
     */
    private TextView subTitleView;

    /**
     * Comes from the intent or the latest pick. While it is empty, onCreate opens the picker and a
     * cancelled pick finishes the screen.
     */
    private String versionId;
    private String gradeId;
    private String subjectId;
    private String subTitle;
    private String versionName;
    private String subjectName;
    private String gradeName;
    /**
     * Tab titles from R.array.chapter_array. Their count sets each tab's width, and setupTabs
     * passes them to the adapter, so both must run after the array is loaded.
     */
    private String[] subjectTitles;

    /**
     * Set only when onActivityResult accepts a new version. Until then, finishWithResult adds none
     * of the version, subject or grade extras.
     */
    private boolean hasSelection;

    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;

    /**
     * Kept so that a newly picked version and subject can be pushed to both tabs through
     * refreshChapters.
     */
    private ChapterTabFragment chapterFragment;
    private PraxisFragment praxisFragment;
    /**
     * Taken from "selected_ids_in" only when that key is present (otherwise null), and passed on
     * to SelectPraxisList.
     */
    private ArrayList<String> selectedIds;
    private FragmentTabAdapter pagerAdapter;
    private OptionsDialog pickerView;
    private Button rightButton;
    private CategoryResp.Category selectedCategory;
    /**
     * The "type" extra read as a String. "1" to "6" pick the header text, and anything else,
     * including absent, gives the questions title.
     */
    private String typeCode;
    private String groupNumber;

    /**
     * Both fragments are built from the intent's extras bundle and listed chapter first, praxis
     * second, next to subjectTitles for the adapter. The adapter is set on the pager before the
     * strip is bound to the pager.
     */
    private void setupTabs(Bundle savedStateBundle) {
        ArrayList<Fragment> fragments = new ArrayList<Fragment>();
        chapterFragment = FragmentFactory.create(ChapterTabFragment.class, savedStateBundle);

        fragments.add(chapterFragment);
        praxisFragment = FragmentFactory.create(PraxisFragment.class, savedStateBundle);

        fragments.add(praxisFragment);
        pagerAdapter = new FragmentTabAdapter(getSupportFragmentManager(), fragments, subjectTitles);
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
    }

    private void setupTabStrip() {
        tabStrip.setAllCaps(false);
        tabStrip.setShouldExpand(false);
        tabStrip.setDrawLine(false);
        Resources resources = getResources();
        tabStrip.setIndicatorColor(resources.getColor(R.color.tab_line_color));
        tabStrip.setIndicatorHeight(resources.getDimensionPixelOffset(R.dimen.tab_line_height));
        tabStrip.setTabTextSelectColor(resources.getColor(R.color.tab_line_color));
        tabStrip.setTextColor(resources.getColor(R.color.second_text_color));
        tabStrip.setTextSize(resources.getDimensionPixelSize(R.dimen.ts_30));
        // Each tab gets an equal share of the display width. For example, two titles on a
        // 1080-pixel-wide display give 540 pixels per tab.
        int width = getWindowManager().getDefaultDisplay().getWidth()/subjectTitles.length;
        tabStrip.setTabWidth(width);

    }

    /**
     * Returns RESULT_OK with the given intent, adding the six version, subject and grade extras
     * only when hasSelection is set, then finishes. It receives the data from request 40961, so
     * what that screen returned is passed on to this screen's caller.
     */
    public void finishWithResult(Intent intent) {
        if (hasSelection) {
            intent.putExtra("version_id", versionId);
            intent.putExtra("version_name", versionName);
            intent.putExtra("subject_id", subjectId);
            intent.putExtra("subject_name", subjectName);
            intent.putExtra("grade_id", gradeId);
            intent.putExtra("grade_name", gradeName);
        }
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both request codes are acted on only with RESULT_OK; any other code goes to the
        // superclass.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 40961:
                    finishWithResult(data);
                    break;
                case 24576:
                    // If the picked version equals the current one, the method returns early and
                    // the fields, subtitle and tabs stay as they were.
                    String versionId = data.getStringExtra("version_id");
                    if(StringUtils.equals(versionId,this.versionId)) {
                        return;
                    }
                    this.versionId = versionId;
                    this.gradeId = data.getStringExtra("grade_id");
                    this.gradeName = data.getStringExtra("grade_name");
                    this.subjectId = data.getStringExtra("subject_id");
                    this.subjectName = data.getStringExtra("subject_name");
                    this.versionName = data.getStringExtra("version_name");
                    hasSelection  = true;
                    // Names are appended in grade, subject, version order, skipping empty ones.
                    // For example, grade "G1" and subject "Math" with an empty version give
                    // "G1Math".
                    StringBuilder builder = new StringBuilder();
                    if(!StringUtils.isEmpty(gradeName)) builder.append(gradeName);
                    if(!StringUtils.isEmpty(subjectName))builder.append(subjectName);
                    if(!StringUtils.isEmpty(versionName))builder.append(versionName);
                    subTitleView.setText(StringUtils.emptyIfNull(builder.toString()));
                    if(chapterFragment!=null)chapterFragment.refreshChapters(versionId,subjectId);
                    if(praxisFragment!=null)praxisFragment.refreshChapters(versionId,subjectId);
                   break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            // A cancelled pick while no version is known closes the screen, so it never stays open
            // without a version. Once a version exists, a cancelled change keeps it.
            if (requestCode == 24576 && StringUtils.isEmpty(versionId)) {
                finish();
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_img_btn:
                finish();
                break;
            // Opens the same picker as onCreate, with the same title and group number, under
            // request 24576, so the result is handled exactly like the first pick.
            case R.id.title_right_btn:
                // 选择版本、年级及学科
                    Intent intent = SelectExampleCourse.createIntent(this, "5");
                    AddCourse.putTitle(getString(R.string.select_grade_title), intent);
                    SelectExampleCourse.putGroupNumber(intent, groupNumber);
                    startActivityForResult(intent, 24576);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pref_sub_tab);
        Bundle bundle = getIntent().getExtras();
        // Without extras the activity finishes at once; the return stops the rest of onCreate from
        // running on it.
        if (bundle == null) {
            finish();
            return;
        }
        if(bundle.containsKey("selected_ids_in"))selectedIds = bundle.getStringArrayList("selected_ids_in");
        versionId = bundle.getString("version_id");
        subTitle = bundle.getString("sub_title");
        // Several extras here are read and their values discarded. Only selected ids, version id,
        // subtitle, group number and type are kept in fields.
        if (bundle.containsKey("in_dual_panel")) {
            bundle.getBoolean("in_dual_panel");
        }
        if (bundle.containsKey("group_number")){//群号
            groupNumber = bundle.getString("group_number");
        }
        if (bundle.containsKey("group_id")){
            bundle.getString("group_id");
        }
        if (bundle.containsKey("group_name")){
            bundle.getString("group_name");
        }
        if (bundle.containsKey("group_type")){
            bundle.getString("group_type");
        }
        if (bundle.containsKey("message_type")){
            bundle.getString("message_type");
        }
        if (bundle.containsKey("type")){
            // Read with getString, so a value stored under "type" as an int reads as null here and
            // gives the default header. putType stores it as a String.
            typeCode = bundle.getString("type");
        }
        UIAction.setupImageButton(findViewById(R.id.title_left_img_btn), R.drawable.ic_back, this);
        TextView headerText = (TextView) findViewById(R.id.title_text);
        if ("1".equals(typeCode)) {
            headerText.setText(R.string.from_public_praxis_lib);
        } else if ("2".equals(typeCode)) {
            headerText.setText(R.string.from_school_praxis_lib);
        } else if ("3".equals(typeCode)) {
            headerText.setText(R.string.from_my_praxis_lib);
        } else if ("4".equals(typeCode)) {
            headerText.setText(R.string.from_common_resource_title);
        } else if ("5".equals(typeCode)) {
            headerText.setText(R.string.from_school_resource_title);
        } else if ("6".equals(typeCode)) {
            headerText.setText(R.string.from_my_resource_title);
        }else {
            headerText.setText(R.string.questions_title);
        }
        rightButton = (Button) findViewById(R.id.title_right_btn);
        rightButton.setOnClickListener(this);
        rightButton.setText(R.string.change_chapter);
        rightButton.setVisibility(View.VISIBLE);

        subTitleView = (TextView) findViewById(R.id.sub_title_text);
        subTitleView.setText(StringUtils.emptyIfNull(subTitle));

        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        // Loaded before setupTabStrip and setupTabs, both of which read subjectTitles.
        subjectTitles = getResources().getStringArray(R.array.chapter_array);
        setupTabStrip();
        setupTabs(bundle);
        // 设置状态栏颜色
        if (AppConfig.enableLogging && Utility.isTranslucentStatusSupported()) {
            int statusBarHeight = UiUtils.getStatusBarHeight(this);
            final UserInfo userInfo = UserInfo.getCurrent();
            String statusBarColor = userInfo != null && !StringUtils.isEmpty(userInfo.getThemeColor()) ? userInfo.getThemeColor() : "#4AA468";
            // Translucent status is switched on only if the bar height is positive and the tint
            // call succeeds.
            if (statusBarHeight > 0 && UIAction.tintStatusBar(findViewById(R.id.window), statusBarHeight, statusBarColor)) {
                UIAction.setTranslucentStatus(this, true);
            }
        }
        // With no version from the intent, the picker opens immediately; a cancel there finishes
        // the screen through onActivityResult.
        if(StringUtils.isEmpty(versionId)){
            Intent intent = SelectExampleCourse.createIntent(this, "5");
            AddCourse.putTitle(getString(R.string.select_grade_title), intent);
            SelectExampleCourse.putGroupNumber(intent, groupNumber);
            startActivityForResult(intent, 24576);
        }
    }

    @Override
    public void onItemSelected( OptionsDialog dialog, OptionsDialog.OptionItem item) {
        // Only the pickerView dialog is handled, and only once a category is set. Item 0 opens
        // SelectPraxisList as built, item 1 also applies putIsMySelf, and other ids start nothing.
        // Both results return on request 40961 and finish this screen.
        if (dialog == pickerView) {
            if(selectedCategory==null) return;
            Intent intent = SelectPraxisList.createIntent(this, String.valueOf(selectedCategory.getId()), selectedCategory.getName(), groupNumber,selectedIds);
            switch (item.getId()) {
                case 0:
                    startActivityForResult(intent, 40961);
                    break;
                case 1:
                    SelectPraxisList.putIsMySelf(intent, true);
                    startActivityForResult(intent, 40961);
                    break;
            }
        }
    }

    /**
     * Writes the five keys onCreate checks for. Of these, only group_number is kept in a field;
     * the other four are read and dropped.
     */
    public static void putGroupExtras(Intent intent, String groupId, String groupNumber, String groupName, String groupType, String messageType) {
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_type", groupType);
        intent.putExtra("message_type", messageType);
    }

    /**
     * Stores the type as a String, matching the getString in onCreate; the values "1" to "6"
     * choose the header text.
     */
    public static void putType(Intent intent, String type) {
        intent.putExtra("type", type);
    }
}
