/*
 * Builds the classroom tools page and turns taps on its tiles into calls on the
 * ClassroomCallback.DoodleListener. It offers three board styles, two pen colors, two pen sizes
 * and eraser and clear-screen tiles, plus mute-all and close-all-cameras tiles that only the
 * anchor sees. Each board, color and size group acts like a radio group: onClick checks one box,
 * unchecks its siblings, tells the listener and stores the choice in a field. roleInfo must be set
 * before the view is created, because initViews reads it, and initViews must run before
 * initDefaultSelection. restoreSelection and the helpers built on it replay a state by clicking
 * the matching tile, so every restore goes through the same path as a user tap.
 */
package cn.soldalix.architecture.cloud_classroom;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soldalix.architecture.cloud_classroom.tools.ClassroomCallback;
import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.PaintPanelView;
import cn.soldalix.groups.utils.AppResources;
import cn.soldalix.groups.utils.DrawableBuilder;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ToastUtil;
import cn.soldalix.groups.utils.ViewUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Tools panel of the cloud classroom: board style, pen color, pen size and classroom actions.
 */
@FragmentName("CcrToolsFragment")
public class CcrToolsFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Set by the host; while it is null onClick ignores every tap, and so does every restore that
     * goes through performClick, but syncStateDelayed calls it without a check.
     */
    public ClassroomCallback.DoodleListener toolsListener;

    /**
     * Selection marks only: initDefaultSelection makes them non-clickable, so touches fall through
     * to the enclosing item layout, whose click keeps the group consistent.
     */
    protected CheckBox boardStyle1Check, boardStyle2Check, boardStyle3Check, redPenCheck,
            blackPenCheck, slimPenCheck, crudePenCheck;
    protected RelativeLayout boardStyle1Item, boardStyle2Item, boardStyle3Item, redPenItem,
            blackPenItem, slimPenItem, crudePenItem, muteAllItem, closeCameraItem, eraserItem;

    /**
     * Tile backgrounds; each one is given a DrawableBuilder shape in initViews and is not touched
     * again in this class.
     */
    protected View boardStyle1Bg, boardStyle2Bg, boardStyle3Bg,
            redPenBg, blackPenBg,
            slimPenBg, crudePenBg,
            muteAllBg, closeCameraBg,
            eraserBg, clearScreenBg;

    protected ImageView eraserImage;

    protected TextView eraserText;

    /**
     * Clear-screen tile; its clicks reach onClick like every other tile.
     */
    protected RelativeLayout clearScreenItemPlaceholder;

    // display of sting(white board color) is hex
    private String boardColor;
    /**
     * Last size chosen through onClick or set by initDefaultSelection; syncStateDelayed and
     * refresh resend it.
     */
    private PaintPanelView.Size penSize;
    /**
     * Last pen color, kept the same way as penSize.
     */
    private CcrDoodleViewBlock.PenColor penColor;
    /**
     * Board hex string to tile, filled in initViews and used by restoreSelection; a string with no
     * entry leaves the board unchanged.
     */
    private Map<String, View> mBoardStyleMap = new HashMap<>();
    /**
     * Pen color to tile; only RED and BLACK have entries.
     */
    private Map<CcrDoodleViewBlock.PenColor, View> mPenColorMap = new HashMap<>();
    /**
     * Pen size to tile; SMALL maps to the slim tile and MIDDLE to the crude tile, and any other
     * size finds nothing.
     */
    private Map<PaintPanelView.Size, View> mPenSizeMap = new HashMap<>();

    /**
     * Must be non-null before onViewCreated, since initViews asks it whether the user is the
     * anchor.
     */
    public ClassroomCallback.SettingsProvider roleInfo;

    /**
     * Creates the fragment with an empty argument bundle; no state is passed in through the
     * arguments.
     */
    public static CcrToolsFragment newInstance() {
        Bundle bundle = new Bundle();
        CcrToolsFragment fragment = new CcrToolsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.fragment_ccr_tools;
    }

    /**
     * Re-sends the current board color, pen color and pen size to the listener.
     */
    public void syncStateDelayed() {
        // Posting on a view runs the block on the UI thread at the next animation frame, even with
        // a delay of 0, so crudePenCheck must already exist. Called before initDefaultSelection,
        // it would hand nulls to the listener.
        crudePenCheck.postOnAnimationDelayed(new Runnable() {
            @Override
            public void run() {
                toolsListener.onShareStart(boardColor);
                toolsListener.onPenColorChanged(penColor);
                toolsListener.onPenSizeChanged(penSize);
            }
        }, 0);
    }

    public void setEraserSelected(boolean selected) {
        if (!isAdded()) {
            return;
        }
        // getResources throws when the fragment is not attached, which is why the isAdded guard
        // comes first.
        eraserImage.setImageResource(selected ? R.drawable.ic_ccr_eraser_selected : R.drawable.ic_ccr_eraser);
        eraserText.setTextColor(getResources().getColor(
                selected ? R.color.bg_new_normal : R.color.color_revision_txt));
    }

    private void initViews(View view) {
        //region board style
        TextView boardTv = (TextView) view.findViewById(R.id.board_tv);
        boardStyle1Bg = view.findViewById(R.id.board_style1_view);
        // Each tile background below gets the same builder sequence, with a color resource and the
        // dp_4 corner radius. Only the target view and the color change: board tiles use their own
        // style color, and pen and action tiles share ccr_pen_bg_color.
        DrawableBuilder.ShapeBuilder shapeBuilder = DrawableBuilder.newBuilder();
        shapeBuilder.useGradientDrawable();
        shapeBuilder.attachTo(boardStyle1Bg);
        shapeBuilder.setColor2(R.color.ccr_white_board_style_1_color);
        shapeBuilder.setCornerRadius2(R.dimen.dp_4);
        shapeBuilder.apply();
        boardStyle1Check = (CheckBox) view.findViewById(R.id.board_style1_ckb);
        boardStyle1Item = (RelativeLayout) view.findViewById(R.id.board_style1_item);
        boardStyle1Item.setOnClickListener(this);
        // The key comes from getColorResHex, and restoreSelection looks boards up by exactly this
        // string, so callers must pass the same form or no board is selected.
        mBoardStyleMap.put(AppResources.getColorResHex(R.color.ccr_white_board_style_1_color), boardStyle1Item);

        boardStyle2Bg = view.findViewById(R.id.board_style2_view);
        DrawableBuilder.ShapeBuilder shapeBuilder1 = DrawableBuilder.newBuilder();
        shapeBuilder1.useGradientDrawable();
        shapeBuilder1.attachTo(boardStyle2Bg);
        shapeBuilder1.setColor2(R.color.ccr_white_board_style_2_color);
        shapeBuilder1.setCornerRadius2(R.dimen.dp_4);
        shapeBuilder1.apply();
        boardStyle2Check = (CheckBox) view.findViewById(R.id.board_style2_ckb);
        boardStyle2Item = (RelativeLayout) view.findViewById(R.id.board_style2_item);
        mBoardStyleMap.put(AppResources.getColorResHex(R.color.ccr_white_board_style_2_color), boardStyle2Item);
        boardStyle2Item.setOnClickListener(this);
        boardStyle3Bg = view.findViewById(R.id.board_style3_view);
        DrawableBuilder.ShapeBuilder shapeBuilder2 = DrawableBuilder.newBuilder();
        shapeBuilder2.useGradientDrawable();
        shapeBuilder2.attachTo(boardStyle3Bg);
        shapeBuilder2.setColor2(R.color.ccr_white_board_style_3_color);
        shapeBuilder2.setCornerRadius2(R.dimen.dp_4);
        shapeBuilder2.apply();
        boardStyle3Check = (CheckBox) view.findViewById(R.id.board_style3_ckb);
        boardStyle3Item = (RelativeLayout) view.findViewById(R.id.board_style3_item);
        mBoardStyleMap.put(AppResources.getColorResHex(R.color.ccr_white_board_style_3_color), boardStyle3Item);
        boardStyle3Item.setOnClickListener(this);
        //endregion

        //region pen

        TextView penTv = (TextView) view.findViewById(R.id.pen_tv);
        redPenBg = view.findViewById(R.id.ccr_red_pen_bg);
        DrawableBuilder.ShapeBuilder shapeBuilder3 = DrawableBuilder.newBuilder();
        shapeBuilder3.useGradientDrawable();
        shapeBuilder3.attachTo(redPenBg);
        shapeBuilder3.setColor2(R.color.ccr_pen_bg_color);
        shapeBuilder3.setCornerRadius2(R.dimen.dp_4);
        shapeBuilder3.apply();
        redPenCheck = (CheckBox) view.findViewById(R.id.red_pen_ckb);
        redPenItem = (RelativeLayout) view.findViewById(R.id.red_pen_item);
        redPenItem.setOnClickListener(this);
        // Pen tiles are registered by enum so restoreSelection can find them without comparing
        // ids.
        mPenColorMap.put(CcrDoodleViewBlock.PenColor.RED, redPenItem);
        blackPenBg = view.findViewById(R.id.ccr_black_pen_bg);
        DrawableBuilder.ShapeBuilder shapeBuilder4 = DrawableBuilder.newBuilder();
        shapeBuilder4.useGradientDrawable();
        shapeBuilder4.attachTo(blackPenBg);
        shapeBuilder4.setColor2(R.color.ccr_pen_bg_color);
        shapeBuilder4.setCornerRadius2(R.dimen.dp_4);
        shapeBuilder4.apply();
        blackPenCheck = (CheckBox) view.findViewById(R.id.black_pen_ckb);
        blackPenItem = (RelativeLayout) view.findViewById(R.id.black_pen_item);
        blackPenItem.setOnClickListener(this);
        mPenColorMap.put(CcrDoodleViewBlock.PenColor.BLACK, blackPenItem);
        slimPenBg = view.findViewById(R.id.ccr_pen_slim_bg);
        DrawableBuilder.ShapeBuilder shapeBuilder5 = DrawableBuilder.newBuilder();
        shapeBuilder5.useGradientDrawable();
        shapeBuilder5.attachTo(slimPenBg);
        shapeBuilder5.setColor2(R.color.ccr_pen_bg_color);
        shapeBuilder5.setCornerRadius2(R.dimen.dp_4);
        shapeBuilder5.apply();
        slimPenCheck = (CheckBox) view.findViewById(R.id.ccr_pen_slim_ckb);
        slimPenItem = (RelativeLayout) view.findViewById(R.id.ccr_pen_slim_item);
        slimPenItem.setOnClickListener(this);
        mPenSizeMap.put(PaintPanelView.Size.SMALL, slimPenItem);
        crudePenBg = view.findViewById(R.id.ccr_pen_crude_bg);
        DrawableBuilder.ShapeBuilder shapeBuilder6 = DrawableBuilder.newBuilder();
        shapeBuilder6.useGradientDrawable();
        shapeBuilder6.attachTo(crudePenBg);
        shapeBuilder6.setColor2(R.color.ccr_pen_bg_color);
        shapeBuilder6.setCornerRadius2(R.dimen.dp_4);
        shapeBuilder6.apply();
        crudePenCheck = (CheckBox) view.findViewById(R.id.ccr_pen_crude_ckb);
        crudePenItem = (RelativeLayout) view.findViewById(R.id.ccr_pen_crude_item);
        crudePenItem.setOnClickListener(this);
        // The crude tile stands for MIDDLE, not a larger size, both here and in onClick.
        mPenSizeMap.put(PaintPanelView.Size.MIDDLE, crudePenItem);

        eraserBg = view.findViewById(R.id.ccr_pen_eraser_bg);
        DrawableBuilder.ShapeBuilder shapeBuilder7 = DrawableBuilder.newBuilder();
        shapeBuilder7.useGradientDrawable();
        shapeBuilder7.attachTo(eraserBg);
        shapeBuilder7.setColor2(R.color.ccr_pen_bg_color);
        shapeBuilder7.setCornerRadius2(R.dimen.dp_4);
        shapeBuilder7.apply();
        // The eraser tile has no checkbox; its selected look is set from outside through
        // setEraserSelected.
        eraserItem = (RelativeLayout) view.findViewById(R.id.ccr_pen_eraser_item);
        eraserItem.setOnClickListener(this);

        muteAllBg = view.findViewById(R.id.ccr_mute_all_bg);
        DrawableBuilder.ShapeBuilder shapeBuilder8 = DrawableBuilder.newBuilder();
        shapeBuilder8.useGradientDrawable();
        shapeBuilder8.attachTo(muteAllBg);
        shapeBuilder8.setColor2(R.color.ccr_pen_bg_color);
        shapeBuilder8.setCornerRadius2(R.dimen.dp_4);
        shapeBuilder8.apply();
        // Kept in fields so setEraserSelected can swap the icon and text color later.
        eraserImage = (ImageView) view.findViewById(R.id.ccr_eraser_img);
        eraserText = (TextView) view.findViewById(R.id.ccr_eraser_txt);
        muteAllItem = (RelativeLayout) view.findViewById(R.id.ccr_mute_all_item);
        muteAllItem.setOnClickListener(this);
        closeCameraBg = view.findViewById(R.id.ccr_close_all_camera_bg);
        DrawableBuilder.ShapeBuilder shapeBuilder9 = DrawableBuilder.newBuilder();
        shapeBuilder9.useGradientDrawable();
        shapeBuilder9.attachTo(closeCameraBg);
        shapeBuilder9.setColor2(R.color.ccr_pen_bg_color);
        shapeBuilder9.setCornerRadius2(R.dimen.dp_4);
        shapeBuilder9.apply();
        closeCameraItem = (RelativeLayout) view.findViewById(R.id.ccr_close_all_camera_item);
        closeCameraItem.setOnClickListener(this);

        // Both classroom-wide actions are gone for any user who is not the anchor, so their clicks
        // can only come from the anchor.
        ViewUtil.setVisibleOrGone(muteAllItem, roleInfo.isAnchor());
        ViewUtil.setVisibleOrGone(closeCameraItem, roleInfo.isAnchor());

        clearScreenItemPlaceholder = (RelativeLayout) view.findViewById(R.id.ccr_pen_clear_screen_item);
        clearScreenItemPlaceholder.setOnClickListener(this);
        clearScreenBg = view.findViewById(R.id.ccr_pen_clear_screen_bg);
        DrawableBuilder.ShapeBuilder shapeBuilder10 = DrawableBuilder.newBuilder();
        shapeBuilder10.useGradientDrawable();
        shapeBuilder10.attachTo(clearScreenBg);
        shapeBuilder10.setColor2(R.color.ccr_pen_bg_color);
        shapeBuilder10.setCornerRadius2(R.dimen.dp_4);
        shapeBuilder10.apply();
        // when live, the eraser and clear-screen items are aligned to opposite sides
        eraserItem.setGravity(roleInfo.isAnchor() ? Gravity.LEFT : Gravity.CENTER);
        // For a non-anchor both items are centered, because the two action tiles beside them are
        // hidden.
        clearScreenItemPlaceholder.setGravity(roleInfo.isAnchor() ? Gravity.RIGHT : Gravity.CENTER);
        //endregion
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Without a listener no tap changes anything, checkmarks included, so the UI does not
        // drift from the listener's state.
        if (toolsListener == null) {
            return;
        }
        if (id == R.id.board_style1_item) {
            // The listener is notified before the checkboxes and boardColor change; boardColor is
            // what syncStateDelayed replays later.
            toolsListener.onShareStart(AppResources.getColorHex(R.color.ccr_white_board_style_1_color));
            boardStyle1Check.setChecked(true);
            boardStyle2Check.setChecked(false);
            boardStyle3Check.setChecked(false);
            boardColor = AppResources.getColorHex(R.color.ccr_white_board_style_1_color);
        } else if (id == R.id.board_style2_item) {
            toolsListener.onShareStart(AppResources.getColorHex(R.color.ccr_white_board_style_2_color));
            boardStyle1Check.setChecked(false);
            boardStyle2Check.setChecked(true);
            boardStyle3Check.setChecked(false);
            boardColor = AppResources.getColorHex(R.color.ccr_white_board_style_2_color);
        } else if (id == R.id.board_style3_item) {
            toolsListener.onShareStart(AppResources.getColorHex(R.color.ccr_white_board_style_3_color));
            boardStyle1Check.setChecked(false);
            boardStyle2Check.setChecked(false);
            boardStyle3Check.setChecked(true);
            boardColor = AppResources.getColorHex(R.color.ccr_white_board_style_3_color);
        } else if (id == R.id.red_pen_item) {
            // Same pattern for the pen colors: notify, flip both checkboxes, then record the
            // color.
            toolsListener.onPenColorChanged(CcrDoodleViewBlock.PenColor.RED);
            redPenCheck.setChecked(true);
            blackPenCheck.setChecked(false);
            penColor = CcrDoodleViewBlock.PenColor.RED;
        } else if (id == R.id.black_pen_item) {
            toolsListener.onPenColorChanged(CcrDoodleViewBlock.PenColor.BLACK);
            redPenCheck.setChecked(false);
            blackPenCheck.setChecked(true);
            penColor = CcrDoodleViewBlock.PenColor.BLACK;
        } else if (id == R.id.ccr_pen_slim_item) {
            // Slim sends SMALL and crude sends MIDDLE; penSize follows.
            toolsListener.onPenSizeChanged(PaintPanelView.Size.SMALL);
            slimPenCheck.setChecked(true);
            crudePenCheck.setChecked(false);
            penSize = PaintPanelView.Size.SMALL;
        } else if (id == R.id.ccr_pen_crude_item) {
            toolsListener.onPenSizeChanged(PaintPanelView.Size.MIDDLE);
            slimPenCheck.setChecked(false);
            crudePenCheck.setChecked(true);
            penSize = PaintPanelView.Size.MIDDLE;
        } else if (id == R.id.ccr_pen_eraser_item) {
            // Only forwards the toggle; the eraser icon changes only when setEraserSelected is
            // called.
            toolsListener.toggleEraser();
        } else if (id == R.id.ccr_mute_all_item) {
            toolsListener.closeAllMics();
            // The toast follows the call here, but for cameras it comes before; neither result is
            // checked.
            ToastUtil.showShort(getAppContext(), R.string.ccr_mute_all);
        } else if (id == R.id.ccr_close_all_camera_item) {
            ToastUtil.showShort(getAppContext(), R.string.ccr_close_all_camera);
            toolsListener.closeAllCameras();
        } else if (id == R.id.ccr_pen_clear_screen_item) {
            // Clearing has no local state to update.
            toolsListener.onClearDoodle();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initDefaultSelection uses the checkboxes found here, so this order is required.
        initViews(view);
        initDefaultSelection();
    }

    private void initDefaultSelection() {
        // Starts at board style 1, red pen and small size, without telling the listener;
        // syncStateDelayed is what pushes these values out.
        boardStyle1Check.setChecked(true);
        boardStyle2Check.setChecked(false);
        boardStyle3Check.setChecked(false);

        boardStyle1Check.setClickable(false);
        boardStyle2Check.setClickable(false);
        boardStyle3Check.setClickable(false);

        redPenCheck.setChecked(true);
        blackPenCheck.setChecked(false);

        redPenCheck.setClickable(false);
        blackPenCheck.setClickable(false);

        slimPenCheck.setChecked(true);
        crudePenCheck.setChecked(false);

        slimPenCheck.setClickable(false);
        crudePenCheck.setClickable(false);

        // The fields match the checked boxes so a later sync or refresh resends the same state.
        boardColor = AppResources.getColorHex(R.color.ccr_white_board_style_1_color);
        penColor = CcrDoodleViewBlock.PenColor.RED;
        penSize = PaintPanelView.Size.SMALL;
    }

    /**
     * Replays a state by clicking tiles, in the order board, color, then size; each click runs
     * onClick, which notifies the listener and updates the checks and fields. For example, (null,
     * BLACK, MIDDLE, x) clicks the black tile and then the crude tile, giving
     * onPenColorChanged(BLACK) and onPenSizeChanged(MIDDLE). Before initViews the maps are empty
     * and nothing happens.
     */
    public void restoreSelection(String boradHexInfo, CcrDoodleViewBlock.PenColor penColor,
                                 PaintPanelView.Size size, String key) {
        View tempView = mBoardStyleMap.get(boradHexInfo);
        if (null != tempView) {
            tempView.performClick();
        }
        tempView = mPenColorMap.get(penColor);
        if (null != tempView) {
            tempView.performClick();
        }
        tempView = mPenSizeMap.get(size);
        if (null != tempView) {
            tempView.performClick();
        }
    }

    /**
     * Puts back the pen that the room kept for this user on the shared board.
     */
    public void applyPaint(String canvasUrl, CcrDoodleViewBlock.PenColor penColor, PaintPanelView.Size size, String type) {
        // The board is looked up with null, so only the pen color and size are replayed; canvasUrl
        // and type do not reach the click path.
        restoreSelection(null, penColor, size, type);
    }

    /**
     * Hands the selected pen to the listener again, as when the board opens.
     */
    public void refresh() {
        // Clicking the tiles for the stored values re-sends penColor and penSize through onClick;
        // a null field finds no tile and is skipped, and the board is not re-sent.
        restoreSelection(null, penColor, penSize, null);
    }

    /**
     * Puts the pen back to its defaults, the red pen and the small size.
     */
    public void clearPaint() {
        // Runs through onClick, so the listener hears RED and SMALL and the fields and checkboxes
        // follow.
        restoreSelection(null, CcrDoodleViewBlock.PenColor.RED, PaintPanelView.Size.SMALL, null);
    }

    /**
     * Shows this page of the portrait panel.
     */
    public void showPanel() {
        // getView is null before the view is created or after it is destroyed; then the call does
        // nothing.
        View view = getView();
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides this page of the portrait panel; its state stays.
     */
    public void hidePanel() {
        View view = getView();
        if (view != null) {
            // GONE removes the page from layout, but the fragment's fields and selections are left
            // alone.
            view.setVisibility(View.GONE);
        }
    }
}
