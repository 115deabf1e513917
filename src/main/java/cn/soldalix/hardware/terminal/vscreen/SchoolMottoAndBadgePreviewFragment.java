/*
 * Shows four preview layouts of a logo and motto over a template background, lets the user pick a
 * font colour, a font size and one of the four layouts, and saves the result. launch passes the
 * Visualize record and group type as the "data" and "group_type" extras, which fill the two
 * autowired fields. onViewCreated binds the views and restores earlier picks from that record, and
 * onActivityCreated then loads the logo, background and motto into every preview. Each pick in
 * onClick or selectColor updates all four previews and is written straight into mVisualize. The
 * confirm button submits that record through TerminalManager, and handleResponse closes the screen
 * with a result on success.
 */
package cn.soldalix.hardware.terminal.vscreen;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.architecture.comm.CommUtils;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.TerminalManager;
import cn.soldalix.groups.logic.transport.data.BaseResponse;
import cn.soldalix.groups.logic.transport.data.VisualResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.AppResources;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.soldalix.SimpleAutowire;

@FragmentName("SchoolMottoAndBadgePreviewFragment")
public class SchoolMottoAndBadgePreviewFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Filled from the "data" extra and may be null; every write to it below is skipped in that
     * case, while the previews still update.
     */
    @SimpleAutowire("data")
    private VisualResp.Visualize mVisualize;
    /**
     * Filled from the "group_type" extra; CommUtils.isTypeTwo on it chooses between two sets of
     * title and label strings.
     */
    @SimpleAutowire("group_type")
    private String mGroupType;

    /**
     * Swatch colours in swatch order: child index i of colorsLayout is tagged with fontColors[i],
     * and the last entry is drawn with its own drawable instead of a tinted one.
     */
    private static final int[] fontColors = {
            0xff000000,
            0xffbeff97,
            0xfffff001,
            0xff2857c1,
            0xffffffff
    };

    /**
     * Largest first, matched by position to the children of sizesLayout, so the size view at child
     * index 2 applies 20.
     */
    private static final int[] fontSizes = {
            24,
            22,
            20,
            18,
            16,
            14
    };
    private LinearLayout colorsLayout;
    private LinearLayout sizesLayout;
    private TerminalManager visualRequest;
    /**
     * Starts at 0, which equals no entry of fontColors, so the first swatch picked is always
     * applied.
     */
    private int selectedColor;
    /**
     * Last size applied, in the sp units that TextView.setTextSize(float) uses; 0 until a size is
     * picked.
     */
    private int selectedFontSize;
    protected ImageView leftLogoView;
    protected TextView leftMottoText;
    protected ImageView leftBgView;
    protected CheckBox leftCheckBox;
    protected LinearLayout leftItemLayout;
    protected TextView rightMottoText;
    protected ImageView rightLogoView;
    protected ImageView rightBgView;
    protected CheckBox rightCheckBox;
    protected LinearLayout rightItemLayout;
    protected ImageView topLogoView;
    protected TextView topMottoText;
    protected ImageView topBgView;
    protected CheckBox topCheckBox;
    protected LinearLayout topItemLayout;
    protected TextView bottomMottoText;
    protected ImageView bottomLogoView;
    protected ImageView bottomBgView;
    protected CheckBox bottomCheckBox;
    protected LinearLayout bottomItemLayout;


    public static void launch(Fragment fragment, VisualResp.Visualize visualize, String groupType, int requestCode) {
        Intent intent = BaseFragment.createIntent(fragment.getActivity(), SchoolMottoAndBadgePreviewFragment.class);
        intent.putExtra("data", visualize);
        intent.putExtra("group_type", groupType);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Unchecks all four layout boxes so that the setChecked call after it leaves exactly one
     * checked, making the boxes act as a single choice.
     */
    private void clearTemplateChecks() {
        leftCheckBox.setChecked(false);
        rightCheckBox.setChecked(false);
        topCheckBox.setChecked(false);
        bottomCheckBox.setChecked(false);
    }

    /**
     * 处理请求响应
     *
     * @param response 响应
     */
    @Override
    protected void handleResponse(Response response) {
        // Responses can arrive after the fragment is detached; the activity and views are not
        // touched then.
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        BaseResponse o = (BaseResponse) response.getData();
        // A null body or any code other than 1 counts as failure: the loading indicator is
        // dismissed and the response message is shown.
        if (o != null && o.getCode() == 1) {
            // Only request id 17165 ends the screen, returning an Intent with no extras; other
            // successful requests go to the base class.
            if (requestId == 17165) {
                dismissLoading();
                finishWithResult(new Intent());
            } else {
                super.handleResponse(response);
            }
        } else {
            dismissLoading();
            UIAction.showResponseMessage(this, getActivity(), response, 0);
        }
    }

    /**
     * Called when the fragment's activity has been created and this
     * fragment's view hierarchy instantiated.
     * 当fragment的Activity被创建并且视图初始化完成时调用
     *
     * @param savedInstanceState If the fragment is being re-created from
     *                           a previous saved state, this is the state.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without a record the previews are left unfilled.
        if (mVisualize == null) {
            return;
        }

        // The same logo, background and motto go into each of the four previews, which differ only
        // in layout. This runs after onViewCreated, so the view fields are already bound.
        String logo = mVisualize.getLogo();
        ImageLoader.loadAppIcon(getActivity(), logo, leftLogoView);
        ImageLoader.loadAppIcon(getActivity(), logo, rightLogoView);
        ImageLoader.loadAppIcon(getActivity(), logo, topLogoView);
        ImageLoader.loadAppIcon(getActivity(), logo, bottomLogoView);

        String templateBackground = mVisualize.getTemplateBackground();
        ImageLoader.loadWithPlaceholder(getActivity(), leftBgView, templateBackground, -1);
        ImageLoader.loadWithPlaceholder(getActivity(), rightBgView, templateBackground, -1);
        ImageLoader.loadWithPlaceholder(getActivity(), topBgView, templateBackground, -1);
        ImageLoader.loadWithPlaceholder(getActivity(), bottomBgView, templateBackground, -1);

        String mottoStr = StringUtils.emptyIfNull(mVisualize.getMotto());
        leftMottoText.setText(mottoStr);
        rightMottoText.setText(mottoStr);
        topMottoText.setText(mottoStr);
        bottomMottoText.setText(mottoStr);
    }

    /**
     * Perform the actions when received the click event
     * 接收到点击事件时执行操作
     *
     * @param v The view has been clicked
     */
    @Override
    @SuppressWarnings("ConstantConditions")
    public void onClick(View v) {
        int id = v.getId();
        // Confirm button: every pick on this screen is already stored in mVisualize, so it is sent
        // as it is.
        if (id == R.id.title_right_img_btn) {
            showProgress(R.string.submitting_data);
            // A new manager is built on each submit from the application context, and the record
            // is wrapped in a new VisualResp because saveVisualize takes that type.
            visualRequest = new TerminalManager(getActivity().getApplicationContext());
            initHandler();
            VisualResp r = new VisualResp();
            r.setVisualize(mVisualize);
            visualRequest.saveVisualize(r, new WeakRefResponseListener(this));
        } else if (id == R.id.color || id == R.id.color_item) {
            selectColor(v);
        } else if (id == R.id.s_50 || id == R.id.s_46 || id == R.id.s_40 || id == R.id.s_36 || id == R.id.s_30 || id == R.id.s_26) {
            // The size comes from the view's child position in sizesLayout, not from its id, so
            // the six views must be direct children in the same order as fontSizes; for example,
            // the fourth child, index 3, gives 18.
            selectedFontSize = fontSizes[sizesLayout.indexOfChild(v)];
            // Marks only the clicked view as selected, so the size row shows a single choice.
            for (int i = 0, c = sizesLayout.getChildCount(); i < c; ++i) {
                View child = sizesLayout.getChildAt(i);
                child.setSelected(child == v);
            }
            leftMottoText.setTextSize(selectedFontSize);
            rightMottoText.setTextSize(selectedFontSize);
            topMottoText.setTextSize(selectedFontSize);
            bottomMottoText.setTextSize(selectedFontSize);
            // The previews change even without a record; only storing the value needs one. The
            // size is stored as text, for example "18".
            if (mVisualize == null) {
                return;
            }
            mVisualize.setFontSize(String.valueOf(selectedFontSize));
        } else if (id == R.id.itemLeftView) {
            // Left is stored as template "1", right as "2", top as "3" and bottom as "4";
            // onViewCreated maps the same codes back to the boxes.
            clearTemplateChecks();
            leftCheckBox.setChecked(true);
            leftCheckBox.invalidate();
            if (mVisualize != null) {
                mVisualize.setTemplate("1");
            }
        } else if (id == R.id.itemRightView) {
            clearTemplateChecks();
            rightCheckBox.setChecked(true);
            rightCheckBox.invalidate();
            if (mVisualize != null) {
                mVisualize.setTemplate("2");
            }
        } else if (id == R.id.itemTopView) {
            clearTemplateChecks();
            topCheckBox.setChecked(true);
            topCheckBox.invalidate();
            if (mVisualize != null) {
                mVisualize.setTemplate("3");
            }
        } else if (id == R.id.itemBottomView) {
            clearTemplateChecks();
            bottomCheckBox.setChecked(true);
            bottomCheckBox.invalidate();
            if (mVisualize != null) {
                mVisualize.setTemplate("4");
            }
        } else {
            // Any other id is left to the base class.
            super.onClick(v);
        }
    }

    /**
     * Marks the tagged swatch alone as selected, recolours all four mottos and stores the colour
     * as hex text. Picking the colour that is already selected does nothing.
     */
    private void selectColor(View v) {
        // The view must carry an Integer under R.id.tag_obj, as every swatch root does.
        int color = (int) v.getTag(R.id.tag_obj);
        if (color == selectedColor) {
        } else {
            selectedColor = color;
            for (int i = 0, c = colorsLayout.getChildCount(); i < c; ++i) {
                View child = colorsLayout.getChildAt(i);
                child.setSelected(child == v);
            }
            leftMottoText.setTextColor(color);
            rightMottoText.setTextColor(color);
            topMottoText.setTextColor(color);
            bottomMottoText.setTextColor(color);
            if (mVisualize == null) {
                return;
            }
            // The int is widened to long before conversion; onViewCreated converts each fontColors
            // entry the same way, so the stored text matches an entry when it is read back.
            mVisualize.setFontColor(Utility.toHexColor((long) selectedColor));
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTitle(CommUtils.isTypeTwo(mGroupType) ? R.string.smart_terminal_vscreen_school_badge_group_motto : R.string.smart_terminal_vscreen_school_badge_school_motto);
        UIAction.setRightTitleImageButton(view, R.drawable.ic_ok, this);
        colorsLayout =  view.findViewById(R.id.colors_layout);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Builds one swatch per fontColors entry, five in all. Each root is clickable and tagged
        // with its colour, so child i of colorsLayout stands for fontColors[i] as long as these
        // are its only children.
        for (int i = 0; i < 5; ++i) {
            View root = inflater.inflate(R.layout.vscreen_text_message_select_template_color_item, colorsLayout, false);
            ImageView imageView = root.findViewById(R.id.color);
            root.setOnClickListener(this);
            if (i != 4) {
                // mutate gives this swatch its own drawable state, so the colour filter does not
                // tint the other swatches that share the resource.
                Drawable drawable = AppResources.getDrawable2(R.drawable.vscreen_text_message_select_template_color_item_color).mutate();
                drawable.setColorFilter(fontColors[i], PorterDuff.Mode.SRC_IN);

                imageView.setImageDrawable(drawable);
            } else {
                // The last entry uses a separate drawable instead of a tinted one.
                imageView.setImageResource(R.drawable.vscreen_text_message_template_white_color);
            }
            colorsLayout.addView(root);

            root.setTag(R.id.tag_obj, fontColors[i]);
        }
        // The six size views keep their layout order; onClick depends on their child positions in
        // sizesLayout.
        sizesLayout = view.findViewById(R.id.sizes_layout);

        View s50 = view.findViewById(R.id.s_50);
        s50.setOnClickListener(this);
        View s46 = view.findViewById(R.id.s_46);
        s46.setOnClickListener(this);
        View s40 = view.findViewById(R.id.s_40);
        s40.setOnClickListener(this);
        View s36 = view.findViewById(R.id.s_36);
        s36.setOnClickListener(this);
        View s30 = view.findViewById(R.id.s_30);
        s30.setOnClickListener(this);
        View s26 = view.findViewById(R.id.s_26);
        s26.setOnClickListener(this);

        // The preview views must be bound here, before the restore below, because selectColor and
        // performClick write to the motto text views.
        leftLogoView = (ImageView) findViewByIdSafe(R.id.leftLogoImageView);
        leftMottoText = (TextView) findViewByIdSafe(R.id.leftMettoTextView);
        leftBgView = (ImageView) findViewByIdSafe(R.id.leftBgView);
        leftCheckBox = (CheckBox) findViewByIdSafe(R.id.leftCheckBox);
        leftItemLayout = (LinearLayout) findViewByIdSafe(R.id.itemLeftView);
        leftItemLayout.setOnClickListener(this);

        rightMottoText = (TextView) findViewByIdSafe(R.id.rightMettoTextView);
        rightLogoView = (ImageView) findViewByIdSafe(R.id.rightLogoImageView);
        rightBgView = (ImageView) findViewByIdSafe(R.id.rightBgView);
        rightCheckBox = (CheckBox) findViewByIdSafe(R.id.rightCheckBox);
        rightItemLayout = (LinearLayout) findViewByIdSafe(R.id.itemRightView);
        rightItemLayout.setOnClickListener(this);

        topLogoView = (ImageView) findViewByIdSafe(R.id.topLogoImageView);
        topMottoText = (TextView) findViewByIdSafe(R.id.topMettoTextView);
        topBgView = (ImageView) findViewByIdSafe(R.id.topBgView);
        topCheckBox = (CheckBox) findViewByIdSafe(R.id.topCheckBox);
        topItemLayout = (LinearLayout) findViewByIdSafe(R.id.itemTopView);
        topItemLayout.setOnClickListener(this);

        bottomMottoText = (TextView) findViewByIdSafe(R.id.bottomMettoTextView);
        bottomLogoView = (ImageView) findViewByIdSafe(R.id.bottomLogoImageView);
        bottomBgView = (ImageView) findViewByIdSafe(R.id.bottomBgView);
        bottomCheckBox = (CheckBox) findViewByIdSafe(R.id.bottomCheckBox);
        bottomItemLayout = (LinearLayout) findViewByIdSafe(R.id.itemBottomView);
        bottomItemLayout.setOnClickListener(this);

        //select color
        if (mVisualize != null) {
            String fontColor = mVisualize.getFontColor();
            String fontSize = mVisualize.getFontSize();
            for (int i = 0, c = fontColors.length; i < c; i++) {
                if (StringUtils.isEqual(Utility.toHexColor((long) fontColors[i]), fontColor)) {
                    selectColor(colorsLayout.getChildAt(i));
                    break;
                }
            }

            // Listed in fontSizes order, so index i pairs each size with its view.
            View[] v = {s50, s46, s40, s36, s30, s26};

            for (int i = 0, c = fontSizes.length; i < c; i++) {
                if (StringUtils.isEqual(String.valueOf(fontSizes[i]), fontSize)) {
                    // performClick goes through onClick, which applies the size to the previews
                    // and writes the same value back to the record. A size that is not in
                    // fontSizes leaves no size view selected.
                    v[i].performClick();
                    break;
                }
            }

            String template = mVisualize.getTemplate();
            // -1 means no template; an empty or unknown code leaves the boxes untouched.
            byte templateInt = -1;
            if (StringUtils.isNotEmpty(template)) {
                switch (template) {
                    case "1":
                        templateInt = 0;
                        break;
                    case "2":
                        templateInt = 1;
                        break;
                    case "3":
                        templateInt = 2;
                        break;
                    case "4":
                        templateInt = 3;
                        break;
                }
            }

            // Unlike a click, restoring does not call invalidate and does not write the template
            // back, since the record already holds it.
            switch (templateInt) {
                case 0:
                    clearTemplateChecks();
                    leftCheckBox.setChecked(true);
                    break;
                case 1:
                    clearTemplateChecks();
                    rightCheckBox.setChecked(true);
                    break;
                case 2:
                    clearTemplateChecks();
                    topCheckBox.setChecked(true);
                    break;
                case 3:
                    clearTemplateChecks();
                    bottomCheckBox.setChecked(true);
                    break;
            }
        }

        // The four preview labels use the group wording when isTypeTwo holds and the school
        // wording otherwise, the same choice made for the title.
        final TextView left_top = view.findViewById(R.id.left_top);
        left_top.setText(CommUtils.isTypeTwo(mGroupType) ? R.string.smart_terminal_vscreen_group_left_badge_right_metto : R.string.smart_terminal_vscreen_left_badge_right_metto);
        final TextView right_top = view.findViewById(R.id.right_top);
        right_top.setText(CommUtils.isTypeTwo(mGroupType) ? R.string.smart_terminal_vscreen_group_right_badge_left_metto : R.string.smart_terminal_vscreen_right_badge_left_metto);
        final TextView left_bot = view.findViewById(R.id.left_bot);
        left_bot.setText(CommUtils.isTypeTwo(mGroupType) ? R.string.smart_terminal_vscreen_group_top_badge_bottom_metto : R.string.smart_terminal_vscreen_top_badge_bottom_metto);
        final TextView right_bot = view.findViewById(R.id.right_bot);
        right_bot.setText(CommUtils.isTypeTwo(mGroupType) ? R.string.smart_terminal_vscreen_group_bottom_badge_top_metto : R.string.smart_terminal_vscreen_bottom_badge_top_metto);
    }

    /**
     * Layout resource of this screen.
     */
    @Override
    protected int getRootLayoutId() {
        return R.layout.fragment_vscreen_metto_and_badge_preview;
    }
}
