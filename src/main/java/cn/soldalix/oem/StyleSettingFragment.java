/*
 * Settings screen with a workspace toggle and four check boxes that act as a single-choice group
 * for the app style, saved to UserPreferences as 0 to 3. onViewCreated checks the box for the
 * saved style and only then attaches the listener. onCheckedChanged saves each user change and
 * uses setStyleListener to detach listeners, clear every box and re-check just the tapped one. Any
 * change sets styleChanged, and onDestroyView then sends one "style_change" broadcast. Tapping a
 * preview image opens an image viewer over four preview images, starting at the one tapped.
 */
package cn.soldalix.oem;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.logic.model.ViewImage;
import cn.soldalix.groups.ui.ViewImages;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.MGReceiver;
import cn.soldalix.groups.utils.NormalActivityUtil;
import cn.soldalix.groups.utils.UIAction;

import java.util.ArrayList;

@FragmentName("StyleSettingFragment")
public class StyleSettingFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener {
    private CheckBox workSpaceBox;
    private CheckBox styleOneBox;
    private CheckBox styleTwoBox;
    private CheckBox styleThreeBox;
    private CheckBox styleFourBox;
    /**
     * Set by any box change, and read only in onDestroyView to decide whether to broadcast.
     */
    private boolean styleChanged;
    /**
     * Built on the first preview tap and reused afterwards; its order matches itemIndex in
     * onClick.
     */
    private ArrayList<ViewImage> styleImages;

    public static Intent createIntent(Context context) {
        return NormalActivityUtil.createFragmentIntent(context,
                StyleSettingFragment.class);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.style_setting_item;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Every change, of the workspace box or of any of the four style boxes, sets styleChanged.
        styleChanged = true;
        if (workSpaceBox == buttonView) {
            // The checked state is stored as 1 or 0.
            String value = isChecked ? "1" : "0";
            UserPreferences.setWorkspace(Integer.parseInt(value));
        } else {
            // Listeners are removed before the boxes are cleared and re-checked, so the setChecked
            // calls below do not re-enter this method; they are attached again only after the
            // saved style is written.
            setStyleListener(null);
            // Starts at 1, which is kept only for box two: box three gives 2, box four gives 3,
            // and box one gives 0. Tapping the box that is already checked unchecks it, and this
            // branch checks it again, so one box always stays checked.
            int style = 1;
            if (styleThreeBox == buttonView) {
                styleThreeBox.setChecked(true);
                style = 2;
            } else if (styleTwoBox == buttonView) {
                styleTwoBox.setChecked(true);
            } else if (styleFourBox == buttonView) {
                styleFourBox.setChecked(true);
                style = 3;
            } else {
                style = 0;
                styleOneBox.setChecked(true);
            }
            UserPreferences.setStyle(style);
            setStyleListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.iv_style_one == id || R.id.iv_style_two == id ||
                R.id.iv_style_three == id || id == R.id.iv_style_four) {
            // Index of the tapped preview: one maps to 0 and four to 3.
            int itemIndex = 0;
            if (id == R.id.iv_style_one) {
                itemIndex = 0;
            } else if (id == R.id.iv_style_two) {
                itemIndex = 1;
            } else if (id == R.id.iv_style_three) {
                itemIndex = 2;
            } else if (id == R.id.iv_style_four) {
                itemIndex = 3;
            }

            if (styleImages == null) {
                styleImages = new ArrayList<>();
                styleImages.add(createStyleImage(R.drawable.bg_style_one_hight_level));
                styleImages.add(createStyleImage(R.drawable.bg_style_two_hight_level));
                styleImages.add(createStyleImage(R.drawable.bg_style_three_hight_level));
                styleImages.add(createStyleImage(R.drawable.bg_style_four_hight_level));
            }

            // The viewer opens at itemIndex; for example, iv_style_three opens on the third image.
            startActivity(ViewImages.createIntentFromList(getActivity(), styleImages, itemIndex));
        } else {
            super.onClick(v);
        }
    }

    private ViewImage createStyleImage(int res) {
        ViewImage styleImage = new ViewImage();
        styleImage.setResId(res);
        return styleImage;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (styleChanged) {
            // Sent at most once per destroyed view, with value 0, and only when some box changed.
            MGReceiver.sendIntBroadcast("style_change", 0);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTitle(R.string.sytle_setting_title);
        // The workspace box starts from the saved setting, and its changes come to
        // onCheckedChanged.
        workSpaceBox = UIAction.initCheckItem(view, R.id.work_space_layout,
                R.string.work_space, UserPreferences.isWorkspaceOn(), (CompoundButton.OnCheckedChangeListener) this);

        styleOneBox = (CheckBox) view.findViewById(R.id.cb_one);
        styleTwoBox = (CheckBox) view.findViewById(R.id.cb_two);
        styleThreeBox = (CheckBox) view.findViewById(R.id.cb_three);
        styleFourBox = (CheckBox) view.findViewById(R.id.cb_four);
        // Values 0, 1 and 2 check boxes one to three; any other value checks box four.
        int style = UserPreferences.getStyle();
        if (style == 0) {
            styleOneBox.setChecked(true);
        } else if (style == 1) {
            styleTwoBox.setChecked(true);
        } else if (style == 2) {
            styleThreeBox.setChecked(true);
        } else {
            styleFourBox.setChecked(true);
        }

        view.findViewById(R.id.iv_style_one).setOnClickListener(this);
        view.findViewById(R.id.iv_style_two).setOnClickListener(this);
        view.findViewById(R.id.iv_style_three).setOnClickListener(this);
        view.findViewById(R.id.iv_style_four).setOnClickListener(this);
        // Attached after the saved style is checked, so restoring it neither calls
        // onCheckedChanged nor sets styleChanged.
        setStyleListener(this);
    }

    /**
     * A null listener also unchecks all four boxes; a non-null listener is only attached.
     */
    private void setStyleListener(CompoundButton.OnCheckedChangeListener listener) {
        styleOneBox.setOnCheckedChangeListener(listener);
        styleTwoBox.setOnCheckedChangeListener(listener);
        styleThreeBox.setOnCheckedChangeListener(listener);
        styleFourBox.setOnCheckedChangeListener(listener);

        if (listener == null) {
            styleOneBox.setChecked(false);
            styleTwoBox.setChecked(false);
            styleThreeBox.setChecked(false);
            styleFourBox.setChecked(false);
        }
    }
}
