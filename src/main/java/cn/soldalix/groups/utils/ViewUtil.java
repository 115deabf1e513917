/*
 * Null-tolerant static helpers for Android views. They show, hide and fade views, either directly
 * or by id under a root view. Other helpers wire click and toggle listeners, test visibility and
 * EditText emptiness, close dialogs, show or hide the soft keyboard, and compute a child's
 * rectangle relative to an ancestor. Most names near the end are aliases that forward to
 * setVisible, setGone, showIfHidden, setVisibleOrGone or the null checks, so the visibility rules
 * live in those few methods. Because the helpers change views directly, they belong on the UI
 * thread.
 */
package cn.soldalix.groups.utils;

import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import cn.soldalix.groups.ui.view.OptionsDialog;

public class ViewUtil {

    /**
     * Ids not found under root are skipped, and a null root or id array does nothing.
     */
    public static void hideViews(View root, int... ids) {
        if (root == null || ids == null) return;
        for (int id : ids) {
            View view = root.findViewById(id);
            if (isNotNull(view)) setGone(view);
        }
    }

    /**
     * GONE also frees the view's layout space, unlike setInvisible, which keeps it.
     */
    public static void setGone(View view) {
        if (view != null && view.getVisibility() != View.GONE)
            view.setVisibility(View.GONE);
    }

    public static void setInvisible(View view) {
        if (view == null) return;
        if (view.getVisibility() != View.INVISIBLE)
            view.setVisibility(View.INVISIBLE);
    }

    public static boolean isVisible(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    public static void setVisible(View view) {
        if (view != null) view.setVisibility(View.VISIBLE);
    }

    public static void showIfHidden(View view) {
        if (view != null && view.getVisibility() != View.VISIBLE)
            view.setVisibility(View.VISIBLE);
    }

    public static void showViews(View root, int... ids) {
        if (root == null || ids == null) return;
        for (int id : ids) {
            View view = root.findViewById(id);
            if (isNotNull(view)) ViewUtil.setVisible(view);
        }
    }

    /**
     * Passing false keeps the view's space (INVISIBLE), whereas setVisibleOrGone removes it
     * (GONE).
     */
    public static void setVisibleOrInvisible(View view, boolean show) {
        if (isNotNull(view)) view.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    public static void setShown(View view, boolean shown) {
        if (view == null) return;
        if (shown) showIfHidden(view);
        else setGone(view);
    }

    public enum AnimationState {
        STATE_SHOW, STATE_HIDDEN
    }

    /**
     * Set View Visibility
     * 添加删除动画
     */
    public static void animateVisibility(final View view, AnimationState state, long duration) {
        if (view == null) return;
        // A null state leaves both alphas at 0 and the visibility unchanged.
        float fromAlpha = 0, toAlpha = 0;
        if (state == AnimationState.STATE_SHOW) {
            fromAlpha = 0;
            toAlpha = 1;
            // Visibility is switched before the fade starts, for both show and hide, so the layout
            // changes at once rather than when the animation ends.
            view.setVisibility(View.VISIBLE);
        } else if (state == AnimationState.STATE_HIDDEN) {
            fromAlpha = 1;
            toAlpha = 0;
            view.setVisibility(View.GONE);
        }
        AlphaAnimation animation = new AlphaAnimation(fromAlpha, toAlpha);
        animation.setDuration(duration);
        // fillAfter holds the final alpha until onAnimationEnd clears the animation, after which
        // the view is drawn at its plain alpha.
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.setAnimation(animation);
        animation.start();
    }

    public static void setVisibleOrGone(View view, boolean show) {
        if (isNotNull(view)) view.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Rotates the view from 90 to 0 degrees in the specified duration.
     */
    public static void rotateView(View targetView,
                                  int duration,
                                  TimeInterpolator tintInterpolator) {
        // The explicit start value sets the rotation to 90 first, so the view always ends at 0
        // whatever its rotation was before.
        ObjectAnimator rotate = ObjectAnimator.ofFloat(targetView, "rotation", 90f, 0)
                .setDuration(duration);
        rotate.setInterpolator(tintInterpolator);
        rotate.start();
    }

// ==================================================================================
// ===========================||  1: View setOnClickListener() ||====================
// ==================================================================================

    /**
     * 设置 View 点击监听(增加 NotNull 判断)
     *
     * @param parentView 受影响的 View 元素
     * @param viewId     元素 Id
     * @param listener   监听
     */
    public static void setClickListenerById(View parentView, int viewId, @Nullable View.OnClickListener listener) {
        // A null parent, or an id that is not found, leaves everything unchanged; a null listener
        // removes the current one.
        if (parentView == null) return;
        View targetView = parentView.findViewById(viewId);
        if (targetView == null) return;
        targetView.setOnClickListener(listener);
    }

    /**
     * 批量设置 View 监听
     *
     * @param listener  OnClickListener
     * @param targetArr Target Array
     */
    public static void setClickListeners(@Nullable View.OnClickListener listener, View... targetArr) {
        // Each element is used as is, so the array must not contain a null view.
        for (View targetView : targetArr) {
            targetView.setOnClickListener(listener);
        }
    }

// ==================================================================================
// ===========================||  2: View visibility operate ||======================
// ==================================================================================

    /**
     * @param target target view
     */
    public static void setGoneQuiet(View target) {
        if (target != null) target.setVisibility(View.GONE);
    }

    /**
     * Each element goes through the null-safe setVisible, so null entries are skipped; hideAll
     * does the same with setGone.
     */
    public static void showAll(View... targetArr) {
        for (View target : targetArr) {
            setVisible(target);
        }
    }

    public static boolean isNotNull(View target) {
        return target != null;
    }

    public static boolean isNull(View target) {
        return target == null;
    }

    /**
     * 判断EditText 是否为空
     * @param edit EditText 元素
     * @return true 为空，false 为非空
     */
    public static boolean isEmptyText(EditText edit){
        // A null EditText counts as empty.
        return edit == null || StringUtils.isEmpty(edit.getText().toString());
    }

    /**
     * Clicks on toggleView flip checkable; nothing is bound if either argument is null.
     */
    public static void bindToggle(View toggleView, final Checkable checkable) {
        if (toggleView != null && checkable != null)
            toggleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkable.toggle();
                }
            });
    }

    public static void closeWidget(@Nullable OptionsDialog widget) {
        if (widget != null) {
            // The widget is closed only when it is open, but any non-null widget is always
            // released.
            if (widget.isOpen())
                widget.close();
            widget.release();
        }
    }

    public static void dismissDialog(@Nullable AlertDialogExt dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }


    //根据父类获取子类相对于父类布局的位置
    public static Rect getRelativeRect(View parentView, View childView) {
        if (childView == null || parentView == null) {
            throw new IllegalArgumentException("parent and child can not be null .");
        }
        // Walks up from the child, adding each view's hit-rect offset within its parent, until it
        // reaches parentView or, for an Activity context, the window's decor view. For example, a
        // child at left 10 inside a frame at left 20 within parentView gives rect.left 30.
        View tmp = childView;
        View stopView = null;
        Context context = childView.getContext();
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            stopView = activity.getWindow().getDecorView();
        }
        Rect rect = new Rect(), hitRect = new Rect();
        // When child and parent are the same view, the result is that view's hit rect, which is
        // its position within its own parent.
        if (childView == parentView) {
            childView.getHitRect(rect);
            return rect;
        }

        while (tmp != stopView) {
            if (tmp == parentView) {
                break;
            }
            com.lcodecore.tkrefreshlayout.utils.LogUtil.i("tmp class:" + tmp.getClass().getSimpleName());
            tmp.getHitRect(hitRect);
            com.lcodecore.tkrefreshlayout.utils.LogUtil.i("tmp hit Rect:" + hitRect);
            if (!tmp.getClass().equals("NoSaveStateFrameLayout")) {
                rect.left += hitRect.left;
                rect.top += hitRect.top;
            }

            // A null parent before reaching parentView or the decor view is reported with an
            // exception.
            tmp = (View) tmp.getParent();
            if (null == tmp) {
                throw new IllegalArgumentException("the view is not showing in the window!");
            }
            // Offsets are content coordinates, so the scroll of a ScrollView or
            // HorizontalScrollView one level above the current parent is subtracted to get where
            // the child actually appears.
            if (tmp.getParent() instanceof ScrollView) {
                int scrollY = ((ScrollView) tmp.getParent()).getScrollY();
                com.lcodecore.tkrefreshlayout.utils.LogUtil.i("scrollY:" + scrollY);
                rect.top -= scrollY;
            }
            if (tmp.getParent() instanceof HorizontalScrollView) {
                int scrollX = ((HorizontalScrollView) tmp.getParent()).getScrollX();
                com.lcodecore.tkrefreshlayout.utils.LogUtil.i("scrollX:" + scrollX);
                rect.left -= scrollX;
            }
            // 父 View 为 ViewPager 时跳过它
            if(tmp.getParent() != null){
                if(tmp.getParent() instanceof ViewPager){
                    tmp = (View) tmp.getParent();
                }
            }
        }
        // Width and height come from the child's measured size, so the child must already have
        // been measured.
        rect.right = rect.left + childView.getMeasuredWidth();
        rect.bottom = rect.top + childView.getMeasuredHeight();
        return rect;
    }

    // The forms below are the names the callers use for the same few visibility changes.

    /** Visible when show, else gone. */
    public static void setVisible(View view, boolean show) {
        setVisibleOrGone(view, show);
    }

    public static void show(View view) {
        setVisible(view);
    }

    public static void showView(View view) {
        setVisible(view);
    }

    public static void makeVisible(View view) {
        setVisible(view);
    }

    public static void refreshVisibility(View view) {
        showIfHidden(view);
    }

    public static void hide(View view) {
        setGone(view);
    }

    public static void hideView(View view) {
        setGone(view);
    }

    public static void makeGone(View view) {
        setGone(view);
    }

    public static void collapse(View view) {
        setGone(view);
    }

    public static void conceal(View view) {
        setGone(view);
    }

    public static void hideAll(View... views) {
        for (View v : views) {
            setGone(v);
        }
    }

    public static boolean exists(View view) {
        return isNotNull(view);
    }

    public static boolean isAvailable(View view) {
        return isNotNull(view);
    }

    public static boolean isShown(View view) {
        return isVisible(view);
    }

    public static boolean isGone(View view) {
        // Null counts as not gone here, while isHidden counts null as hidden.
        return view != null && view.getVisibility() == View.GONE;
    }

    /** Null or not visible. */
    public static boolean isHidden(View view) {
        return !isVisible(view);
    }

    public static boolean isEmpty(EditText edit) {
        return isEmptyText(edit);
    }

    public static void bindCheckable(View toggleView, Checkable checkable) {
        bindToggle(toggleView, checkable);
    }

    /** Hides the soft keyboard from the view's window. */
    public static void hideKeyboard(View view) {
        if (view != null) {
            // Flag 0 hides the keyboard for the view's window even when it was shown explicitly.
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /** Shows the soft keyboard for the view's focused child, or the view itself. */
    public static void showKeyboard(View view) {
        if (view != null) {
            // The keyboard is opened for the focused descendant when there is one, because input
            // goes to the focused view.
            View target = view.findFocus() != null ? view.findFocus() : view;
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(target, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    /** Shows the container's empty view. */
    public static void adjustEmptyView(View containerView) {
        if (containerView != null) {
            // Looks up R.id.empty_view under the container; if it is missing, showIfHidden ignores
            // the null.
            showIfHidden(containerView.findViewById(cn.soldalix.groups.R.id.empty_view));
        }
    }
}
