/*
 * Hosts a two-tab scan screen that swaps a FaceScanFragment or a QrCodeScanFragment into
 * R.id.content and passes each the school id. Each tab switch saves the method through
 * AppPreferences ("1" for face, "0" for QR code). On view creation the saved value picks which tab
 * to click, so any value other than "0" opens the face tab.
 */
package cn.soldalix.architecture.scan;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AppPreferences;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.AppResources;
import cn.soldalix.groups.utils.ConfigUtils;
import cn.soldalix.groups.utils.DrawableBuilder;
import cn.soldalix.groups.utils.FragmentName;

import com.soldalix.SimpleAutowire;

@FragmentName("SmartScanTabFragment")
public class SmartScanTabFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Uses the same "school_id" key that newIntent and start put into the intent.
     */
    @SimpleAutowire("school_id")
    private String mSchoolId;

    @Override
    protected int getRootLayoutId() {
        return R.layout.fragment_smart_scan_tab;
    }

    private QrCodeScanFragment qrFragment;

    protected LinearLayout qrCodeView;
    protected LinearLayout faceView;

    /**
     * Builds the launch intent with the school id; start below builds the same intent and launches
     * it directly.
     */
    public static Intent newIntent(Context context, String schoolId) {
        Intent intent = BaseFragment.createIntent(context, SmartScanTabFragment.class);
        intent.putExtra("school_id", schoolId);
        return intent;
    }

    /**
     * Hooks both tabs to onClick and gives each a background that changes when the tab is
     * selected.
     */
    private void initTabViews() {
        final FrameLayout content = (FrameLayout) findViewByIdSafe(R.id.content_frame);
        faceView = (LinearLayout) findViewByIdSafe(R.id.face);
        faceView.setOnClickListener(this);
        qrCodeView = (LinearLayout) findViewByIdSafe(R.id.qr_code);
        qrCodeView.setOnClickListener(this);

        applyStateBackground(faceView);
        applyStateBackground(qrCodeView);
    }

    public static void start(Context context, String schoolId) {
        Intent intent = createIntent(context, SmartScanTabFragment.class);
        intent.putExtra("school_id", schoolId);
        context.startActivity(intent);
    }

    /**
     * Builds a state list: the selected state gets a rounded rectangle in the link colour, and any
     * other state gets a white one. The empty state set matches every state, so it must be added
     * after the selected state.
     */
    private void applyStateBackground(View v) {
        DrawableBuilder.ShapeBuilder builder = DrawableBuilder.newBuilder();
        builder.attachTo(v);
        builder.useStateListDrawable();
        builder.addState(
                new DrawableBuilder.DrawableProvider() {
                    @Override
                    public Drawable get() {
                        GradientDrawable bg = new GradientDrawable();
                        bg.setShape(GradientDrawable.RECTANGLE);
                        bg.setCornerRadius(AppResources.getDimensionPixelOffset(R.dimen.image_cover_radius));
                        bg.setColor(AppResources.getColor3(R.color.link_text));
                        return bg;
                    }
                },
                new int[]{android.R.attr.state_selected}
        );
        builder.addState(
                new DrawableBuilder.DrawableProvider() {
                    @Override
                    public Drawable get() {
                        GradientDrawable bg = new GradientDrawable();
                        bg.setShape(GradientDrawable.RECTANGLE);
                        bg.setCornerRadius(AppResources.getDimensionPixelOffset(R.dimen.image_cover_radius));
                        bg.setColor(AppResources.getColor3(R.color.white));
                        return bg;
                    }
                },
                new int[0]
        );
        builder.apply();
    }


    @SuppressWarnings("ConstantConditions")
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.face) {
            if (faceView.isSelected()) {
                return;
            }
            faceView.setSelected(true);
            qrCodeView.setSelected(false);
            faceView.getChildAt(0).setSelected(true);
            qrCodeView.getChildAt(0).setSelected(false);
            faceFragment = FaceScanFragment.newInstance();
            Bundle bs = new Bundle();
            bs.putString("school_id", mSchoolId);
            faceFragment.setArguments(bs);
            getFragmentManager().beginTransaction().replace(R.id.content, faceFragment).commitAllowingStateLoss();
            AppPreferences.saveReviewMethod("1");
        } else if (id == R.id.qr_code) {
            if (qrCodeView.isSelected()) {
                return;
            }
            faceView.setSelected(false);
            qrCodeView.setSelected(true);
            faceView.getChildAt(0).setSelected(false);
            qrCodeView.getChildAt(0).setSelected(true);
            qrFragment = new QrCodeScanFragment();
            Bundle bs = new Bundle();
            bs.putString("school_id", mSchoolId);
            bs.putBoolean("scan_result", true);
            qrFragment.setArguments(bs);
            getFragmentManager().beginTransaction().replace(R.id.content, qrFragment).commitAllowingStateLoss();
            AppPreferences.saveReviewMethod("0");
        } else {
            super.onClick(v);
        }
    }

    private FaceScanFragment faceFragment;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTabViews();
        String reviewType = AppPreferences.getReviewMethod();
        // A saved "0" opens the QR code tab; any other value, including nothing saved, opens the
        // face tab.
        boolean qrCheck = ConfigUtils.ConfigChecker.isEqual(reviewType, "0");
        if (qrCheck) {
            // performClick goes through onClick, which swaps in the fragment because neither tab
            // is selected yet.
            qrCodeView.performClick();
        } else {
            faceView.performClick();
        }
    }
}
