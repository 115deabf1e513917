/*
 * Static helpers that fill in and wire up the app's screen views: title bars, labelled form rows,
 * empty-list placeholders, dialogs, the soft keyboard, status-bar tinting and screen orientation,
 * plus three broadcast receivers that pass intents on to a Handler. Most row helpers find a row by
 * id inside a container, then reach fixed child ids in it (R.id.key for the label, R.id.value for
 * the value, R.id.unit, R.id.arrow), so row layouts must contain those ids. The value view is the
 * hub of a row: setItemTags stores the row and its label on it as view tags, and getItemTag and
 * findView read them back later. Errors carried by a Response become one user-visible message
 * through showResponseError. Much of the lower half is alternative names that only delegate to the
 * helpers above them, so changing a core helper changes every alias that reaches it.
 */
package cn.soldalix.groups.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.soldalix.groups.AppConfig;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.Settings;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.base.MGBaseActivity;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.base.MessageNotifier;
import cn.soldalix.groups.ui.view.ClearableEditView;
import cn.soldalix.groups.ui.view.MGRelativeLayout;
import cn.soldalix.groups.ui.view.MgAlertDialog;
import cn.soldalix.groups.ui.view.RvSectionIndexerView;
import cn.soldalix.groups.ui.view.SectionIndexerView;
import cn.soldalix.ui.comm_view.CheckableHelper;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;

/**
 * Holds no state of its own; every member is static, and the nested receivers and listener keep
 * only what their constructors are given.
 */
public class UIAction {

    /**
     * Positive-button listener for the cancel-edit dialog built from a BaseFragment2: whichever
     * button index it is called with, it finishes the page it was built with.
     */
    private static class CancelEditClickListener implements DialogInterface.OnClickListener {
        /**
         * The page to finish; it stays referenced for as long as the dialog holds this listener.
         */
        private BaseFragment2 mPage;

        public CancelEditClickListener(BaseFragment2 page) {
            super();
            mPage = page;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            mPage.finishSelf();
        }
    }

    /**
     * Returns null without changing anything when the fragment has no view yet (before its view is
     * created or after it is destroyed) or when that view has no R.id.title_text child; otherwise
     * returns the title view, now showing the string resource.
     */
    public static TextView setTitleText(Fragment fragment, int textId) {
        View containerView = fragment.getView();
        if (containerView == null)
            return null;

        TextView textView = (TextView) containerView.findViewById(R.id.title_text);
        if (textView == null)
            return null;

        textView.setText(textId);
        return textView;
    }

    /**
     * Only builds the toast; the caller must call show() on it.
     */
    public static Toast makeToast(Context context, int resId, int duration) {
        return Toast.makeText(context, resId, duration);
    }

    /**
     * Does nothing when the fragment has no view or the view has no R.id.sub_title_text child.
     */
    public static void setSubTitleText(Fragment fragment, int textId) {
        View containerView = fragment.getView();
        if (containerView == null)
            return;

        TextView textView = (TextView) containerView.findViewById(R.id.sub_title_text);
        if (textView == null)
            return;

        textView.setText(textId);
    }

    /**
     * Same lookups and silent exits as the resource-id overload, with the text set as given.
     */
    public static void setSubTitleText(Fragment fragment, CharSequence text) {
        View containerView = fragment.getView();
        if (containerView == null)
            return;

        TextView textView = (TextView) containerView.findViewById(R.id.sub_title_text);
        if (textView == null)
            return;

        textView.setText(text);
    }

    /**
     * CharSequence twin of the resource-id setTitleText, with the same null returns.
     */
    public static TextView setTitleText(Fragment fragment, CharSequence textId) {
        View containerView = fragment.getView();
        if (containerView == null)
            return null;

        TextView textView = (TextView) containerView.findViewById(R.id.title_text);
        if (textView == null)
            return null;

        textView.setText(textId);
        return textView;
    }

    /**
     * Fills the title bar's left image button: drawable, VISIBLE and the listener. When the
     * container has no R.id.title_left_img_btn, null is returned and nothing else happens, so
     * callers must check the result before using it.
     */
    public static ImageButton setLeftTitleImageButton(View containerView,
                                                      int drawableId, View.OnClickListener listener) {
        ImageButton imageButton = (ImageButton) containerView.findViewById(R.id.title_left_img_btn);
        if (imageButton != null) {
            imageButton.setImageResource(drawableId);
            imageButton.setVisibility(View.VISIBLE);
            imageButton.setOnClickListener(listener);
        }
        return imageButton;
    }

    /**
     * Text-button twin of setLeftTitleImageButton for R.id.title_left_btn, with the same null
     * result when the button is absent.
     */
    public static Button setLeftTitleButton(View containerView, int btnTextId, View.OnClickListener listener) {
        Button btnView = (Button) containerView.findViewById(R.id.title_left_btn);
        if (btnView != null) {
            btnView.setText(btnTextId);
            btnView.setVisibility(View.VISIBLE);
            btnView.setOnClickListener(listener);
        }
        return btnView;
    }

    /**
     * Hides editText's soft keyboard whenever a finger goes down on the list. setOnTouchListener
     * holds one listener, so this replaces any touch listener the list already had.
     */
    public static void bindHideKeyboardOnTouch(final AbsListView absView, final EditText editText) {
        absView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only ACTION_DOWN triggers the hide, so it runs once per gesture rather than on
                // every move event.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    UiUtils.hideSoftInput(editText.getContext(), editText.getWindowToken());
                }
                // Returning false leaves the touch unconsumed, so the list still scrolls and its
                // items still receive clicks.
                return false;
            }
        });
    }

    /**
     * Hides editText's keyboard when the user starts dragging the list. The list keeps a single
     * scroll listener, so this displaces any set earlier and a later one displaces this.
     */
    public static void bindHideKeyboardOnScroll(AbsListView absView, final EditText editText) {
        absView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // SCROLL_STATE_TOUCH_SCROLL is the finger-drag state; a fling or a return to idle
                // does not hide the keyboard.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    UiUtils.hideSoftInput(editText.getContext(), editText.getWindowToken());
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * Same as the AbsListView overload, but the listener goes through the pull-to-refresh
     * wrapper's own setOnScrollListener.
     */
    public static void bindHideKeyboardOnScroll(PullToRefreshAdapterViewBase refreshView, final EditText editText) {
        refreshView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    UiUtils.hideSoftInput(editText.getContext(), editText.getWindowToken());
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * Sets the placeholder message in the container's R.id.empty_text; no-op when that view is
     * absent.
     */
    public static void setEmptyText(View containerView, int textId) {
        TextView emptyView = (TextView) containerView.findViewById(R.id.empty_text);
        if (emptyView == null)
            return;
        emptyView.setText(textId);
    }

    public static void setEmptyText(View containerView, String text) {
        TextView emptyView = (TextView) containerView.findViewById(R.id.empty_text);
        if (emptyView == null)
            return;
        emptyView.setText(text);
    }

    /**
     * Hides R.id.empty_view only when ViewUtil reports it visible; an already hidden one is left
     * as it is.
     */
    public static void hideEmptyView(View containerView) {
        View emptyView = containerView.findViewById(R.id.empty_view);
        if (ViewUtil.isVisible(emptyView)) {
            ViewUtil.setGone(emptyView);
        }
    }

    /**
     * No null check here, unlike the title helpers: a container without R.id.key throws
     * NullPointerException. Returns the label view.
     */
    public static TextView setKeyText(View containerView, int textId) {
        TextView key = (TextView) containerView.findViewById(R.id.key);
        key.setText(textId);
        return key;
    }

    /**
     * Sets a hint, not text, on R.id.value, so it shows only while the value is empty. Throws when
     * the container has no R.id.value.
     */
    public static TextView setValueHint(View containerView, int hintTextId) {
        TextView value = (TextView) containerView.findViewById(R.id.value);
        value.setHint(hintTextId);
        return value;
    }

    /**
     * CharSequence twin; setItemWithValue passes its text through here, so that text becomes a
     * hint.
     */
    public static TextView setValueHint(View containerView, CharSequence hint) {
        TextView value = (TextView) containerView.findViewById(R.id.value);
        value.setHint(hint);
        return value;
    }

    /**
     * Sets the hint of the row's R.id.unit view, which the container must contain.
     */
    public static TextView setUnitHint(View containerView, int hintTextId) {
        TextView unit = (TextView) containerView.findViewById(R.id.unit);
        unit.setHint(hintTextId);
        return unit;
    }

    /**
     * Trims leading and trailing whitespace; the view must not be null, see getTrimmedTextOrNull
     * for the null-tolerant form.
     */
    public static String getTrimmedText(TextView view) {
        return view.getText().toString().trim();
    }

    /**
     * Right-hand twin of setLeftTitleImageButton for R.id.title_right_img_btn; returns null and
     * does nothing when it is absent.
     */
    public static ImageButton setRightTitleImageButton(View containerView,
                                                       int drawableId, View.OnClickListener listener) {
        ImageButton imageButton = (ImageButton) containerView.findViewById(R.id.title_right_img_btn);
        if (imageButton != null) {
            imageButton.setImageResource(drawableId);
            imageButton.setVisibility(View.VISIBLE);
            imageButton.setOnClickListener(listener);
        }
        return imageButton;
    }

    /**
     * Hands whatever the lookup returns, null included, to ViewUtil.hide.
     */
    public static void hideRightTitleImageButton(View containerView) {
        ViewUtil.hide((ImageButton) containerView.findViewById(R.id.title_right_img_btn));
    }

    /**
     * Text-button counterpart of hideRightTitleImageButton for R.id.title_right_btn.
     */
    public static void hideRightTitleButton(@NonNull View containerView) {
        ViewUtil.hide((Button) containerView.findViewById(R.id.title_right_btn));
    }

    public static void hideView(View containerView, int viewId) {
        ViewUtil.hide(containerView.findViewById(viewId));
    }

    /**
     * Asks the fragment shown in the activity's R.id.content_frame whether it took the back press;
     * see isFragmentDirty for what that runs.
     */
    public static boolean isActivityFragmentDirty(FragmentActivity activity) {
        return isContentFragmentDirty(activity.getSupportFragmentManager());
    }

    /**
     * findFragmentById gives null when no fragment sits in R.id.content_frame, and isFragmentDirty
     * reports false for null.
     */
    public static boolean isContentFragmentDirty(FragmentManager fm) {
        Fragment fragment = fm.findFragmentById(R.id.content_frame);
        return isFragmentDirty(fragment);
    }

    /**
     * Fills the title bar's right text button with text, visibility and listener; returns null
     * when R.id.title_right_btn is absent.
     */
    public static Button setRightTitleButton(View containerView, int btnTextId, View.OnClickListener listener) {
        Button btnView = (Button) containerView.findViewById(R.id.title_right_btn);
        if (btnView != null) {
            btnView.setText(btnTextId);
            btnView.setVisibility(View.VISIBLE);
            btnView.setOnClickListener(listener);
        }
        return btnView;
    }

    /**
     * The text passes through StringUtils.safe before it is set, rather than going in directly.
     */
    public static void setItemValue(View containerView, String text) {
        TextView view = (TextView) containerView.findViewById(R.id.value);
        view.setText(StringUtils.safe(text));
    }

    /**
     * A fragment counts as dirty only if it implements BackPressListener and onBackPressed() returns
     * true. A null fragment is not dirty.
     */
    public static boolean isFragmentDirty(Fragment fragment) {
        // Not a pure query: the test runs the fragment's own onBackPressed, so whatever that
        // method does happens on every call. Call it only when a back press is really being
        // handled.
        return fragment instanceof BackPressListener && ((BackPressListener) fragment).onBackPressed();
    }

    /**
     * String twin of setKeyText, with the same requirement that R.id.key exists.
     */
    public static TextView setKeyText(View containerView, String text) {
        TextView key = (TextView) containerView.findViewById(R.id.key);
        key.setText(text);
        return key;
    }

    /**
     * Finds row itemId, makes the whole row clickable, labels it, gives its value the text as a
     * hint (not as its text), then tags the value with row and label. containerView is reassigned
     * to the row, so the last lookup searches inside the row.
     */
    public static TextView setItemWithValue(View containerView, int itemId, int keyTextId,
                                            View.OnClickListener listener, String text) {
        containerView = containerView.findViewById(itemId);
        containerView.setOnClickListener(listener);
        TextView key = setKeyText(containerView, keyTextId);
        TextView value = setValueHint(containerView, text);
        // These tags are what getItemTag and findView read back later from the value view.
        setItemTags(containerView, key, value);
        return (TextView) containerView.findViewById(R.id.value);
    }

    /**
     * Stores the row under R.id.item and the label under R.id.key on the value view, so code
     * holding only the value can reach the rest of the row. key may be null, as setHintArrowItem
     * passes.
     */
    public static void setItemTags(View containerView, TextView key, TextView value) {
        value.setTag(R.id.item, containerView);
        value.setTag(R.id.key, key);
    }

    /**
     * Adds the row's arrow under R.id.arrow on top of the two tags the three-argument form sets.
     */
    public static void setItemTags(View containerView, TextView key, TextView value, View arrow) {
        value.setTag(R.id.item, containerView);
        value.setTag(R.id.key, key);
        value.setTag(R.id.arrow, arrow);
    }

    /**
     * Like the clickable setItemWithHint, plus the unit view's hint set from unitTextId before the
     * label; valueTextId and unitTextId both end up as hints, not texts.
     */
    public static TextView setItemWithHintAndUnit(View containerView,
                                                  int itemId,
                                                  int keyTextId,
                                                  View.OnClickListener listener,
                                                  int valueTextId,
                                                  int unitTextId) {

        containerView = containerView.findViewById(itemId);
        containerView.setOnClickListener(listener);
        setUnitHint(containerView, unitTextId);
        TextView key = setKeyText(containerView, keyTextId);
        TextView value = setValueHint(containerView, valueTextId);
        setItemTags(containerView, key, value);
        return (TextView) containerView.findViewById(R.id.value);
    }

    /**
     * Finds the row, makes it clickable, labels it, gives the value a hint and tags the value with
     * row and label; returns the value view.
     */
    public static TextView setItemWithHint(View containerView,
                                           int itemId,
                                           int keyTextId,
                                           View.OnClickListener listener,
                                           int valueTextId) {

        containerView = containerView.findViewById(itemId);
        containerView.setOnClickListener(listener);
        TextView key = setKeyText(containerView, keyTextId);
        TextView value = setValueHint(containerView, valueTextId);
        setItemTags(containerView, key, value);
        return (TextView) containerView.findViewById(R.id.value);
    }

    /**
     * Listener-less form: the row's click listener is not touched here, so whatever it had stays.
     */
    public static TextView setItemWithHint(View containerView,
                                           int itemId,
                                           int keyTextId,
                                           int valueTextId) {
        containerView = containerView.findViewById(itemId);
        TextView key = setKeyText(containerView, keyTextId);
        TextView value = setValueHint(containerView, valueTextId);
        setItemTags(containerView, key, value);
        return (TextView) containerView.findViewById(R.id.value);
    }

    /**
     * A row without a label: only the value hint is set, and the tags record a null key and the
     * row's R.id.arrow view, which is null if the row has none.
     */
    public static TextView setHintArrowItem(View containerView,
                                            int itemId,
                                            int hintTextId,
                                            View.OnClickListener listener) {
        containerView = containerView.findViewById(itemId);
        containerView.setOnClickListener(listener);
        TextView value = setValueHint(containerView, hintTextId);
        setItemTags(containerView, null, value, containerView.findViewById(R.id.arrow));
        return value;
    }

    /**
     * Returns an unconfigured ProgressDialog; message, style and show() are left to the caller.
     */
    public static ProgressDialog createProgressDialog(Context context) {
        return new ProgressDialog(context);
    }

    /**
     * Sets R.id.empty_tip's text; no-op when the container has no such view.
     */
    public static void setEmptyTipText(View containerView, int tipId) {
        TextView emptyTipView = (TextView) containerView.findViewById(R.id.empty_tip);
        if (emptyTipView == null)
            return;
        emptyTipView.setText(tipId);
    }

    /**
     * CharSequence twin of makeToast; the toast is not shown here.
     */
    public static Toast makeToast(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }

    /**
     * Sets the placeholder icon in R.id.empty_icon; no-op when it is absent.
     */
    public static void setEmptyIcon(View containerView, int resourceId) {
        ImageView iconView = (ImageView) containerView.findViewById(R.id.empty_icon);
        if (iconView == null)
            return;
        iconView.setImageResource(resourceId);
    }

    /**
     * The AlertDialogExt factories in this class all come through here, so their dialogs are
     * MgAlertDialog instances; setDialogNonCancelable depends on that type.
     */
    public static AlertDialogExt createCustomDialog(Context context) {
        return new MgAlertDialog(context);
    }

    /**
     * A null view is ignored.
     */
    public static void setBackgroundResourceKeepPadding(View view, int resId) {
        if (view == null) {
            return;
        }

        // All four paddings are read before the background changes, because the new background can
        // replace the view's padding with its own.
        int paddingTop = view.getPaddingTop();
        int paddingBottom = view.getPaddingBottom();
        int paddingLeft = view.getPaddingLeft();
        int paddingRight = view.getPaddingRight();

        view.setBackgroundResource(resId);

        // Example: a view padded 8, 0, 8, 0 gets 8, 0, 8, 0 back after the change; a view padded 0
        // on all sides is not written back and keeps whatever padding the new background brought.
        if (!(paddingLeft == 0 && paddingTop == 0 && paddingRight == 0 && paddingBottom == 0)) {
            // 设置背景会重置padding，这里恢复原来的padding
            view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }
    }

    /**
     * Turns a failed Response into one message and shows it. The text is chosen in this order: the
     * message in a BaseResp2 payload, else the Response's own message, else a fixed string for the
     * response code, else defaultMsgId when it is not 0.
     */
    public static void showResponseError(MessageNotifier notifier, Context context, Response response,
                                         int defaultMsgId) {
        Object data = response.getData();
        CharSequence message;
        // A BaseResp2 payload's message wins even when it is null; the Response's own message is
        // then skipped and the code mapping below decides.
        if (data instanceof BaseResp2) {
            message = ((BaseResp2) data).getMessage();
        } else {
            message = response.getMessage();
        }
        // Codes 0 and 2 both give network_un_enable, 1 gives network_exception, 3 network_timeout
        // and 4 action_failed; any other code leaves the message null. Example: no message and
        // code 3 shows the network_timeout string and never reaches defaultMsgId.
        if (message == null) {
            int code = response.getCode();
            if (code == 0) {
                message = context.getString(R.string.network_un_enable);
            } else if (code == 4) {
                message = context.getString(R.string.action_failed);
            } else if (code == 2) {
                message = context.getString(R.string.network_un_enable);
            } else if (code == 1) {
                message = context.getString(R.string.network_exception);
            } else if (code == 3) {
                message = context.getString(R.string.network_timeout);
            }
        }
        // Reached only when neither a message nor a known code gave text; a defaultMsgId of 0
        // means nothing is shown.
        if (message == null && defaultMsgId != 0) {
            message = context.getString(defaultMsgId);
        }
        // Text that StringUtils.isEmpty rejects is dropped. Otherwise it goes to the first target
        // that applies: the given notifier, then the context itself if it is one of the two base
        // activity types, else a long Toast.
        if (message != null && !StringUtils.isEmpty(message.toString())) {
            if (notifier != null) {
                notifier.showMessage(message);
            } else if (context instanceof MGBaseActivity) {
                ((MGBaseActivity) context).showMessage(message);
            } else if (context instanceof MGBaseFragmentActivity) {
                ((MGBaseFragmentActivity) context).showMessage(message);
            } else {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Yes/No confirmation for leaving an edit: No carries no listener, Yes runs the given
     * listener. The cast on null picks the OnClickListener overload of setButton.
     */
    public static AlertDialogExt createCancelEditDialog(Context context, DialogInterface.OnClickListener listener) {
        AlertDialogExt dialog = createCustomDialog(context);
        dialog.setMessageResId(R.string.cancel_edit_alert_content);
        dialog.setButton(Dialog.BUTTON_NEGATIVE, context.getString(R.string.no), (DialogInterface.OnClickListener) null);
        dialog.setButton(Dialog.BUTTON_POSITIVE, context.getString(R.string.yes), listener);
        return dialog;
    }

    //创建一个取消编辑的dialog
    public static AlertDialogExt createCancelEditDialog(Context context, BaseFragment2 fragment) {
        AlertDialogExt dialog = createCustomDialog(context);
        dialog.setMessageResId(R.string.cancel_edit_alert_content);
        dialog.setButton(Dialog.BUTTON_NEGATIVE, context.getString(R.string.no), (DialogInterface.OnClickListener) null);
        // Same dialog as the listener overload; here Yes finishes the given fragment through
        // CancelEditClickListener.
        dialog.setButton(Dialog.BUTTON_POSITIVE, context.getString(R.string.yes), new CancelEditClickListener(fragment));
        return dialog;
    }

    /**
     * Dialog whose positive button opens Settings with the check-update flag set; Cancel carries
     * no listener. The intent starts from the fragment when one is given, else from the captured
     * context.
     */
    public static AlertDialogExt createPublishUnsupportedDialog(final Context context, final Fragment fragment) {
        AlertDialogExt dialog = createCustomDialog(context);
        dialog.setMessageResId(R.string.publish_unsupported_temporary);
        dialog.setDialogType(Dialog.BUTTON_POSITIVE);
        dialog.setButton(Dialog.BUTTON_NEGATIVE, context.getString(R.string.cancel), (DialogInterface.OnClickListener) null);
        dialog.setButton(Dialog.BUTTON_POSITIVE, context.getString(R.string.settings_act_check_update), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = Settings.createIntent(context);
                Settings.putCheckUpdate(intent, true);

                if (fragment == null) {
                    context.startActivity(intent);
                } else {
                    fragment.startActivity(intent);
                }
            }
        });

        return dialog;
    }

    /**
     * Delegates with -1, which setListEmptyView reads as keeping the layout's own empty text.
     */
    public static void setListEmptyView(ListView listView, Context context, View.OnClickListener listener) {
        setListEmptyView(listView, context, -1, listener);
    }

    /**
     * Inflates R.layout.list_empty_view, adds it to the list's parent and registers it as the
     * list's empty view, so the list shows it while its adapter is empty. Does nothing when the
     * list or its parent is null. Each call adds another view to the parent, so call it once per
     * list.
     */
    public static void setListEmptyView(ListView listView, Context context, int emptyText, View.OnClickListener listener) {
        if (listView == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) listView.getParent();
        if (parent == null) {
            return;
        }
        // RelativeLayout params are used whatever the parent's type; MATCH_PARENT both ways makes
        // the placeholder cover the parent.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // listView is passed only to shape the inflated layout params; attachToRoot false keeps
        // the view out of the list.
        View emptyView = LayoutInflater.from(context).inflate(R.layout.list_empty_view, listView, false);
        if (emptyView == null) {
            return;
        }
        emptyView.setVisibility(View.VISIBLE);
        // With a listener, taps on the R.id.empty_text child go to it; that child must exist when
        // a listener is given.
        if (listener != null) {
            View emptyTextView = emptyView.findViewById(R.id.empty_text);
            emptyTextView.setOnClickListener(listener);
        }
        TextView emptyTextView = (TextView) emptyView.findViewById(R.id.empty_text);
        // -1 is the marker for no override; any other value is used as a string resource id.
        if (emptyText != -1 && emptyTextView != null) {
            emptyTextView.setText(emptyText);
        }
        // The view goes into the parent, since an AdapterView does not accept added children;
        // setEmptyView then lets the list switch its visibility against the adapter's emptiness.
        parent.addView(emptyView, layoutParams);
        listView.setEmptyView(emptyView);
    }

    /**
     * Links the container's R.id.empty_view to the adapter view and returns it; the view must
     * already be in the layout.
     */
    public static View bindEmptyView(AdapterView view, View containerView) {
        View emptyView = containerView.findViewById(R.id.empty_view);
        view.setEmptyView(emptyView);
        return emptyView;
    }


    /**
     * Same for a pull-to-refresh wrapper, which takes the empty view through its own setEmptyView.
     */
    public static View bindEmptyView(PullToRefreshAdapterViewBase view, View containerView) {
        View emptyView = containerView.findViewById(R.id.empty_view);
        view.setEmptyView(emptyView);
        return emptyView;
    }

    /**
     * Shows the keyboard for editText 50 ms later on the view's thread, and only if the fragment
     * is still added then, so a fragment removed in the meantime gets no keyboard.
     */
    public static void postShowKeyboard(final Fragment fragment, final EditText editText) {
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (fragment.isAdded()) {
                    showKeyboard(editText);
                }
            }
        }, 50L);
    }

    /**
     * 将光标移到末尾并显示键盘
     *
     * @param editText 将要输入的文本框
     */
    public static void showKeyboard(EditText editText) {
        // The cursor goes after the last character first, so typing continues at the end of the
        // existing text.
        editText.setSelection(editText.getText().length());
        UiUtils.showSoftInput(editText.getContext(), editText);
    }

    /**
     * Reads the orientation the activity requested, not the current physical one: both landscape
     * request values count, while an unspecified or other request gives false even if the screen
     * is sideways.
     */
    public static boolean isLandscapeOrientation(Activity activity) {
        int orientation = activity.getRequestedOrientation();
        return ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE == orientation
                || orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }

    /**
     * Same as the six-argument form with long-click options left enabled.
     */
    public static void openWebPage(Fragment fragment, Context context, String url, String title,
                                   boolean showProgress) {
        openWebPage(fragment, context, url, title, false, showProgress);
    }

    /**
     * Builds the ViewWebPage intent and starts it from the fragment, which must be non-null;
     * context is used only to build the intent. An empty url is ignored.
     */
    public static void openWebPage(Fragment fragment, Context context, String url, String title,
                                   boolean hideLongClickOp, boolean showProgress) {
        if (StringUtils.isEmpty(url)) {
            return;
        }

        Intent intent = ViewWebPage.createIntent(context, title, url);
        // disableLongClick returns the intent to use, so its result replaces intent.
        if (hideLongClickOp) {
            intent = ViewWebPage.disableLongClick(intent);
        }

        if (showProgress) {
            fragment.startActivity(ViewWebPage.takeToken(intent));
        } else {
            fragment.startActivity(intent);
        }
    }

    /**
     * Same intent building as openWebPage, then ViewWebPage.putGroupExtras adds the five extra
     * strings; takeToken, when chosen, is applied before the extras go in.
     */
    public static void openWebPageWithParams(Fragment fragment, Context context, String url, String title,
                                             boolean hideLongClickOp, boolean showProgress, String channelType, String scriptMsgName,
                                             String path, String picPath, String content) {
        if (StringUtils.isEmpty(url)) {
            return;
        }

        Intent intent = ViewWebPage.createIntent(context, title, url);
        if (hideLongClickOp) {
            intent = ViewWebPage.disableLongClick(intent);
        }

        if (showProgress) {
            intent = ViewWebPage.takeToken(intent);
        }

        ViewWebPage.putGroupExtras(intent, channelType, scriptMsgName, path, picPath, content);

        fragment.startActivity(intent);
    }

    /**
     * Acts only when the dialog is an MgAlertDialog, which createCustomDialog returns; it then
     * ignores Back, touches outside and the search key.
     */
    public static void setDialogNonCancelable(AlertDialogExt dialog) {
        if (dialog instanceof MgAlertDialog) {
            Dialog dlg = ((MgAlertDialog) dialog);
            dlg.setCancelable(false);
            dlg.setCanceledOnTouchOutside(false);
            // Returning true consumes a key. Only KEYCODE_SEARCH is consumed; other keys return
            // false and keep their usual handling, with Back already blocked by
            // setCancelable(false).
            dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return keyCode == KeyEvent.KEYCODE_SEARCH; // consume the search key
                }
            });
        }
    }

    /**
     * Looks up R.id.section_title inside view itemId and sets it; throws if either lookup fails,
     * unlike setHeaderTitle.
     */
    public static TextView setSectionTitleText(View containerView,
                                               int itemId,
                                               String strTitle) {

        containerView = containerView.findViewById(itemId);
        TextView titleText = (TextView) containerView.findViewById(R.id.section_title);
        titleText.setText(strTitle);
        return titleText;
    }

    public static TextView setSectionTitleText(View containerView,
                                               int itemId,
                                               int titleTextId) {

        containerView = containerView.findViewById(itemId);
        TextView titleText = (TextView) containerView.findViewById(R.id.section_title);
        titleText.setText(titleTextId);
        return titleText;
    }

    /**
     * Labels the row and right-aligns its value, tagging the value with the row only (no R.id.key
     * tag). The row is not made clickable here; see setItemValueRightAlignedClickable.
     */
    public static TextView setItemValueRightAligned(View containerView,
                                                    int itemId,
                                                    int keyTextId) {

        containerView = containerView.findViewById(itemId);
        setKeyText(containerView, keyTextId);
        TextView value = (TextView) containerView.findViewById(R.id.value);
        value.setGravity(Gravity.RIGHT);
        setItemTag(containerView, value);
        return value;
    }

    /**
     * Single-tag form of setItemTags: only the row is recorded on the value.
     */
    public static void setItemTag(View containerView, TextView value) {
        value.setTag(R.id.item, containerView);
    }

    /**
     * Shows a short toast and returns false when StringUtils.isEmpty rejects the number; any other
     * text passes, with no format check here.
     */
    public static boolean checkMobileInput(Context context, String mobile) {
        if (StringUtils.isEmpty(mobile)) {
            Toast.makeText(context, context.getString(
                    R.string.register_input_mobile_hint_mobile_num), Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * Null in, null out; otherwise the trimmed text.
     */
    public static String getTrimmedTextOrNull(TextView textView) {
        return textView != null ? textView.getText().toString().trim() : null;
    }

    /**
     * A null row or tag id 0 gives null. The stored tag is cast to View, so a non-View tag under
     * that id throws ClassCastException.
     */
    public static View getItemTag(View rowView, int tag) {
        return rowView == null || tag == 0 ? null : (View) rowView.getTag(tag);
    }

    /**
     * Sets the label of row itemId and returns the row, not the label.
     */
    public static View setItemKey(View containerView,
                                  @IdRes int itemId,
                                  @StringRes int keyTextId) {
        containerView = containerView.findViewById(itemId);
        TextView keyText = (TextView) containerView.findViewById(R.id.key);
        keyText.setText(keyTextId);
        return containerView;
    }

    /**
     * Sets the text, not a hint, of the row's R.id.hint view and returns the row.
     */
    public static View setItemHint(View containerView,
                                   @IdRes int itemId,
                                   @StringRes int hintTextId) {
        containerView = containerView.findViewById(itemId);
        TextView hintView = (TextView) containerView.findViewById(R.id.hint);
        hintView.setText(hintTextId);
        return containerView;
    }

    /**
     * The value's hint comes from optional: hint_optional when true, hint_should when false.
     * Unlike setItemWithHintAndUnit, the unit gets text rather than a hint, and no tags are set.
     */
    public static TextView setItemHintUnit(View containerView,
                                           int itemId,
                                           int keyTextId,
                                           int unitTextId,
                                           boolean optional) {
        containerView = containerView.findViewById(itemId);
        setKeyText(containerView, keyTextId);
        TextView value = (TextView) containerView.findViewById(R.id.value);
        value.setHint(optional ? R.string.hint_optional : R.string.hint_should);
        TextView unit = (TextView) containerView.findViewById(R.id.unit);
        unit.setText(unitTextId);
        return value;
    }

    /**
     * Only the exact string "1" checks the box; "0", "", null or "true" all uncheck it. A null
     * checkable is ignored.
     */
    public static void setChecked(Checkable checkable, String value) {
        if (checkable != null) {
            checkable.setChecked("1".equals(value));
        }
    }

    /**
     * Inverse of setChecked: "1" when checked, otherwise "0", also for a null checkable, so the
     * two round-trip.
     */
    public static String getCheckedValue(Checkable checkable) {
        return checkable != null && checkable.isChecked() ? "1" : "0";
    }

    /**
     * No listener is attached; see the five-argument form.
     */
    public static CheckBox setCheckBoxItem(View containerView,
                                           @IdRes int itemId,
                                           @StringRes int keyTextId,
                                           boolean checked) {
        return setCheckBoxItem(containerView, itemId, keyTextId, checked, null);
    }

    public static CheckBox setCheckBoxItem(View containerView,
                                           @IdRes int itemId,
                                           @StringRes int keyTextId,
                                           boolean checked,
                                           CompoundButton.OnCheckedChangeListener listener) {
        // containerView now refers to the row, so the checkbox lookup and the tag below are scoped
        // to it.
        containerView = containerView.findViewById(itemId);
        setKeyText(containerView, keyTextId);
        CheckBox view = (CheckBox) containerView.findViewById(R.id.chk_is_work_on);
        // 把所在条目的id作为tag记在checkbox上
        if (view != null) {
            // The state is set before the listener is attached, so on a fresh checkbox the initial
            // value does not reach the new listener.
            view.setTag(R.id.tag_id, itemId);
            view.setChecked(checked);
            if (listener != null) {
                view.setOnCheckedChangeListener(listener);
            }
        }

        setItemTag(containerView, view);
        return view;
    }

    /**
     * The row view itself must be a CheckableHelper.CheckableItemView, else the cast throws. Its
     * R.id.checkbox child is linked to it before the state is set, and the row is returned.
     */
    public static CheckableHelper.CheckableItemView setCheckableItem(View container, @IdRes int itemId,
                                                                     @StringRes int keyTextId,
                                                                     boolean checked,
                                                                     View.OnClickListener listener) {
        View item = container.findViewById(itemId);
        item.setOnClickListener(listener);
        setKeyText(item, keyTextId);
        CheckableHelper.CheckableItemView checkableItemView = (CheckableHelper.CheckableItemView) item;
        Checkable checkable = (Checkable) item.findViewById(R.id.checkbox);
        checkableItemView.setCheckableChild(checkable);
        checkableItemView.setChecked(checked);
        return checkableItemView;

    }

    /**
     * Sets R.id.section_title directly inside the given view; throws when it is absent.
     */
    public static TextView setSectionTitleText(View containerView, int titleTextId) {
        TextView titleText = (TextView) containerView.findViewById(R.id.section_title);
        titleText.setText(titleTextId);
        return titleText;
    }

    public static TextView setSectionTitleText(View containerView, String title) {
        TextView titleText = (TextView) containerView.findViewById(R.id.section_title);
        titleText.setText(title);
        return titleText;
    }

    /**
     * Labels row itemId with the string, makes it clickable, right-aligns the value and tags the
     * value with row and label, then returns the value.
     */
    public static TextView setArrowItem(View containerView, int itemId, String value, View.OnClickListener listener) {
        containerView = containerView.findViewById(itemId);
        containerView.setOnClickListener(listener);
        TextView key = setKeyText(containerView, value);
        TextView textView = (TextView) containerView.findViewById(R.id.value);
        textView.setGravity(Gravity.RIGHT);
        setItemTags(containerView, key, textView);
        return textView;
    }

    /**
     * Resource-id form; unlike the String form, it tags only the row on the value view, not the
     * label.
     */
    public static TextView setArrowItem(View containerView, int itemId, int keyTextId, View.OnClickListener listener) {
        containerView = containerView.findViewById(itemId);
        containerView.setOnClickListener(listener);
        setKeyText(containerView, keyTextId);
        TextView textView = (TextView) containerView.findViewById(R.id.value);
        textView.setGravity(Gravity.RIGHT);
        setItemTag(containerView, textView);
        return textView;
    }

    /** An arrow item whose value starts with the given text. */
    public static TextView setArrowItem(View containerView, int itemId, int keyTextId, View.OnClickListener listener,
                                        String value) {
        TextView textView = setArrowItem(containerView, itemId, keyTextId, listener);
        textView.setText(value);
        return textView;
    }

    /**
     * @param containerView 父布局
     * @param itemId        条目id
     * @param keyTextId     项目文本id
     * @param listener      click listener
     * @param optional      required or not
     */
    public static TextView setOptionalItem(View containerView,
                                           int itemId,
                                           int keyTextId,
                                           View.OnClickListener listener,
                                           Boolean optional) {
        // Hint is hint_optional when optional is true, else hint_should_optional; optional is
        // unboxed, so a null Boolean throws NullPointerException. The value is tagged with row,
        // label and arrow.
        containerView = containerView.findViewById(itemId);
        TextView key = setKeyText(containerView, keyTextId);
        setValueHint(containerView, optional ? R.string.hint_optional : R.string.hint_should_optional);
        containerView.setOnClickListener(listener);
        TextView value = (TextView) containerView.findViewById(R.id.value);
        View arrow = containerView.findViewById(R.id.arrow);
        setItemTags(containerView, key, value, arrow);
        return value;
    }

    public static TextView setOptionalItem(View containerView,
                                           int itemId,
                                           String keyText,
                                           View.OnClickListener listener,
                                           Boolean optional) {
        // String-label form; it sets no tags on the value, unlike the resource-id form.
        containerView = containerView.findViewById(itemId);
        setKeyText(containerView, keyText);//当前模块的标题
        setValueHint(containerView, optional ? R.string.hint_optional : R.string.hint_should_optional);//当前项配置是不是必填
        containerView.setOnClickListener(listener);
        return (TextView) containerView.findViewById(R.id.value);
    }

    public static TextView setOptionalItem(View containerView,
                                           int itemId,
                                           int keyTextId,
                                           Boolean optional) {
        // Neither clickable nor tagged; a false optional picks hint_should here, not
        // hint_should_optional.
        containerView = containerView.findViewById(itemId);
        setKeyText(containerView, keyTextId);
        setValueHint(containerView, optional ? R.string.hint_optional : R.string.hint_should);
        return (TextView) containerView.findViewById(R.id.value);
    }

    /**
     * Like setOptionalItem but the value must be an EditText. R.id.arrow, when present, must be an
     * ImageView and is made VISIBLE or INVISIBLE; INVISIBLE keeps its space, so the row's layout
     * does not shift.
     */
    public static EditText setEditItem(View containerView,
                                       int itemId,
                                       int keyTextId,
                                       boolean optional,
                                       boolean enterLineShow) {
        containerView = containerView.findViewById(itemId);
        setKeyText(containerView, keyTextId);
        EditText value = (EditText) containerView.findViewById(R.id.value);
        value.setHint(optional ? R.string.hint_optional : R.string.hint_should);
        ImageView enterLine = (ImageView) containerView.findViewById(R.id.arrow);
        if (enterLine != null) {
            enterLine.setVisibility(enterLineShow ? View.VISIBLE : View.INVISIBLE);
        }
        return value;
    }

    /**
     * Labels a clickable row and puts iconResId as the background of R.id.icon; returns the row.
     */
    public static View setIconItem(View containerView, int itemId,
                                   int keyTextId,
                                   int iconResId,
                                   View.OnClickListener listener
    ) {
        containerView = containerView.findViewById(itemId);
        containerView.setOnClickListener(listener);
        setKeyText(containerView, keyTextId);
        ImageView iconView = (ImageView) containerView.findViewById(R.id.icon);
        iconView.setBackgroundResource(iconResId);
        return containerView;
    }

    /**
     * String-label form with differences from the resource-id form: the icon is set as the image,
     * not the background, a 0 id leaves the current image in place, and the icon view is returned
     * instead of the row.
     */
    public static View setIconItem(View containerView, int itemId,
                                   String value,
                                   int iconResId,
                                   View.OnClickListener listener
    ) {
        containerView = containerView.findViewById(itemId);
        containerView.setOnClickListener(listener);
        setKeyText(containerView, value);
        ImageView iconView = (ImageView) containerView.findViewById(R.id.icon);
        if (0 != iconResId) {
            iconView.setImageResource(iconResId);
        }
        return iconView;
    }

    /**
     * Labels a clickable row and returns its R.id.img image view for the caller to fill.
     */
    public static ImageView setImageItem(View containerView, int itemId, int keyTextId, View.OnClickListener listener) {
        containerView = containerView.findViewById(itemId);
        setKeyText(containerView, keyTextId);
        containerView.setOnClickListener(listener);
        return (ImageView) containerView.findViewById(R.id.img);
    }

    /**
     * Sets up the section indexer at resId for a RecyclerView: its drawable, a listener driving
     * R.id.indexer_text, the caller's tag, then binding to adapter and list. The container must
     * hold both views, and the one at resId must be an RvSectionIndexerView.
     */
    public static RvSectionIndexerView setRvIndexer(
            View containerView,
            int resId,
            int drawableId,
            Object tag,
            ListSectionIndexer adapter,
            RecyclerView recyclerView) {
        RvSectionIndexerView indexerView = (RvSectionIndexerView) containerView.findViewById(resId);
        indexerView.setImageResource(drawableId);
        TextView textView = (TextView) containerView.findViewById(R.id.indexer_text);
        SectionIndexerView.IndexerTextListener listener =
                new SectionIndexerView.IndexerTextListener(textView, 500);
        indexerView.setIndexerListener(listener);
        indexerView.setTag(tag);
        indexerView.bind(adapter, recyclerView);
        return indexerView;
    }

    /**
     * ListView form of setRvIndexer with the same order of steps; the view at resId must be a
     * SectionIndexerView.
     */
    public static SectionIndexerView setIndexer(
            View containerView,
            int resId,
            int drawableId,
            Object tag,
            ListSectionIndexer adapter,
            ListView listView) {
        SectionIndexerView indexerView = (SectionIndexerView) containerView.findViewById(resId);
        indexerView.setImageResource(drawableId);
        TextView textView = (TextView) containerView.findViewById(R.id.indexer_text);
        SectionIndexerView.IndexerTextListener listener =
                new SectionIndexerView.IndexerTextListener(textView, 500);
        indexerView.setIndexerListener(listener);
        indexerView.setTag(tag);
        indexerView.bind(adapter, listView);
        return indexerView;
    }

    /**
     * Passes each received intent to handler as a Message carrying the given what and the intent
     * as obj, but only while fragment is non-null and added; otherwise the broadcast is dropped.
     * The work then runs on the handler's thread.
     */
    public static class CommonListReceiver extends BroadcastReceiver {

        private Handler handler;
        private int what;
        private BaseFragment2 fragment;

        public CommonListReceiver(BaseFragment2 fragment, Handler handler, int what) {
            this.handler = handler;
            this.what = what;
            this.fragment = fragment;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (fragment != null && fragment.isAdded()) {
                // obtainMessage takes a pooled Message already targeted at this handler.
                Message msg = handler.obtainMessage();
                msg.what = what;
                msg.obj = intent;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Same forwarding rule as CommonListReceiver.
     */
    public static class CommonReceiver extends BroadcastReceiver {

        private Handler handler;
        private int what;
        private BaseFragment2 fragment;

        public CommonReceiver(BaseFragment2 fragment, Handler handler, int what) {
            this.handler = handler;
            this.what = what;
            this.fragment = fragment;
        }

        public CommonReceiver(BaseFragment2 fragment, Handler handler, int what, String action) {
            this.handler = handler;
            this.what = what;
            this.fragment = fragment;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (fragment != null && fragment.isAdded()) {
                Message msg = handler.obtainMessage();
                msg.what = what;
                msg.obj = intent;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Passes on only intents whose action is one of the two listed strings, and only while the
     * fragment is added; anything else is dropped before a message is built.
     */
    public static class PayResultReceiver extends BroadcastReceiver {

        private Handler handler;
        private int what;
        private BaseFragment2 fragment;

        public PayResultReceiver(BaseFragment2 fragment, Handler handler, int what) {
            this.handler = handler;
            this.what = what;
            this.fragment = fragment;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The attachment check comes first, so a detached fragment drops even a matching
            // action.
            if (fragment == null || !fragment.isAdded()) {
                return;
            }
            if (!("cn.soldalix.school.action.PAY_RESULT".equals(action)
                    || "cn.soldalix.school.card_lock_action".equals(action))) {
                return;
            }
            // Message.obtain gives an untargeted pooled message; sendMessage sets this handler as
            // its target.
            Message msg = Message.obtain();
            msg.what = what;
            msg.obj = intent;
            handler.sendMessage(msg);
        }
    }

    /**
     * Returns at once unless AppConfig.enableAnalytics is true; otherwise asks DeviceUtils for a
     * translucent status bar, only when hasNavigationBar is true and DeviceUtils reports support.
     */
    @TargetApi(19)
    public static void setImmersiveStatus(Activity activity, boolean hasNavigationBar) {
        if (!AppConfig.enableAnalytics) {
            return;
        }

        if (hasNavigationBar && DeviceUtils.isTranslucentStatusSupported()) {
            DeviceUtils.setTranslucentStatus(activity, 1);
        }
    }

    /**
     * On Lollipop and later, lays content out behind the status bar and paints the bar with color.
     * On KitKat only the translucent-status flag is added and color is not used; below KitKat
     * nothing changes.
     */
    public static void setStatusBarColor(Window window, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setSystemUiVisibility replaces the decor view's whole flag set with these two.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.setStatusBarColor(color);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams winParams = window.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            // The OR keeps the window's other flags.
            winParams.flags |= bits;
            window.setAttributes(winParams);
        }
    }

    /**
     * Uses R.id.title_bar as the bar to extend.
     */
    public static boolean addStatusBarPadding(View view, int sysBarHeight, String appBarColor) {
        return addStatusBarPadding(view, sysBarHeight, R.id.title_bar, appBarColor);

    }

    /**
     * Grows the title bar by sysBarHeight and inserts a strip of that height at its top, then
     * moves the bar's children below the strip. Returns false, changing nothing, when the bar is
     * absent, and true otherwise. Each call adds another strip and more height, so run it once per
     * view.
     */
    public static boolean addStatusBarPadding(View view, int sysBarHeight, int titleBarId, String appBarColor) {
        // The bar must be a ViewGroup whose children use RelativeLayout params, since those params
        // are cast below.
        ViewGroup titleBar = (ViewGroup) view.findViewById(titleBarId);
        if (titleBar == null) {
            return false;
        }
        ViewGroup.LayoutParams lp = titleBar.getLayoutParams();
        // Example: a 48 px bar with sysBarHeight 24 becomes 72 px, its top 24 px taken by the
        // strip.
        lp.height += sysBarHeight;
        titleBar.setLayoutParams(lp);

        final View blankView = new View(view.getContext());
        blankView.setId(R.id.status_view);
        // That one exact colour string gets a white strip; any other value goes through
        // Color.parseColor, which throws IllegalArgumentException on text it cannot parse.
        if ("#4AA468".equals(appBarColor)) {
            blankView.setBackgroundColor(view.getResources().getColor(R.color.white));
        } else {
            blankView.setBackgroundColor(Color.parseColor(appBarColor));
        }

        // Index 0 puts the strip first, so the former first child now sits at index 1.
        titleBar.addView(blankView, 0, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, sysBarHeight));

        int count = titleBar.getChildCount();
        if (count > 1) {
            //认为子视图有多个，需要重新布局
            // 修改第二个视图的位置规则
            View v = titleBar.getChildAt(1);
            RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) v.getLayoutParams();
            rp.addRule(RelativeLayout.BELOW, R.id.status_view);
            // The loop also visits the strip at index 0, which matches none of the tests. Buttons,
            // image buttons, progress bars, views with the listed ids and ClearableEditView
            // children go below the strip; the child at index 1 already has that rule whatever its
            // type, and other children keep their rules.
            for (int i = 0; i < count; i++) {
                View child = titleBar.getChildAt(i);
                int id = child.getId();
                if (child instanceof Button
                        || child instanceof ImageButton
                        || child instanceof ProgressBar
                        || id == R.id.title_text
                        || id == R.id.title_text_1
                        || id == R.id.title_parent
                        || id == R.id.right_area
                        || id == R.id.container
                        || id == R.id.search_report
                        || id == R.id.search_bar) {
                    rp = (RelativeLayout.LayoutParams) child.getLayoutParams();
                    rp.addRule(RelativeLayout.BELOW, R.id.status_view);
                }
                if (child instanceof ClearableEditView) {
                    rp = (RelativeLayout.LayoutParams) child.getLayoutParams();
                    rp.addRule(RelativeLayout.BELOW, R.id.status_view);
                    // A ClearableEditView also gets a top margin from
                    // R.dimen.praise_drawable_left, and its params are set back explicitly.
                    rp.topMargin = view.getContext().getResources().getDimensionPixelSize(R.dimen.praise_drawable_left);
                    child.setLayoutParams(rp);
                }
            }

            // An MGRelativeLayout root is told the height, but only in this branch, where the bar
            // has more than one child.
            if (view instanceof MGRelativeLayout) {
                ((MGRelativeLayout) view).setTranslucentStatus(sysBarHeight);
            }
        }

        return true;
    }


    /**
     * GINGERBREAD and later request sensor landscape, which follows the sensor between the two
     * landscape directions; older versions get fixed landscape. isLandscapeOrientation accepts
     * both values.
     */
    public static void setLandscapeOrientation(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            @SuppressWarnings("deprecation")
            int ori = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            activity.setRequestedOrientation(ori);
        }
    }

    /**
     * The same drawable comes back for every classId.
     */
    public static int getDefaultClassCoverResId(String classId) {
        return R.drawable.bg_default_class_cover_image;
    }

    /**
     * Levels 0 to 3 map to KITKAT, JELLY_BEAN_MR1, LOLLIPOP and M; any other level, such as -1 or
     * 7, falls back to KITKAT like 0.
     */
    public static int mapLevelToApiVersion(int level) {
        switch (level) {
            case 0:
                return Build.VERSION_CODES.KITKAT;
            case 1:
                return Build.VERSION_CODES.JELLY_BEAN_MR1;
            case 2:
                return Build.VERSION_CODES.LOLLIPOP;
            case 3:
                return Build.VERSION_CODES.M;
        }
        return Build.VERSION_CODES.KITKAT;
    }

    /**
     * Appends a blank footer whose minimum height is R.dimen.pref_item_margin_v. It is added not
     * selectable with null data, so taps on it are not item clicks.
     */
    public static void addFooterSpacer(ListView listView) {
        Context context = listView.getContext();
        View spacer = new View(context);
        spacer.setMinimumHeight(context.getResources().getDimensionPixelOffset(R.dimen.pref_item_margin_v));
        listView.addFooterView(spacer, null, false);
    }

    /**
     * BaseQuickAdapter form; the spacer has the same minimum height.
     */
    public static void addFooterSpacer(Context context, BaseQuickAdapter adapter) {
        View spacer = new View(context);
        spacer.setMinimumHeight(context.getResources().getDimensionPixelOffset(R.dimen.pref_item_margin_v));
        adapter.addFooterView(spacer);
    }

    /**
     * For a fixed, fill-gravity tab layout with two or more tabs, sets equal side margins of a
     * quarter of one tab's width less 50 px once the layout has been measured. Hidden layouts and
     * ones with fewer than two tabs are left alone. Waiting layouts are INVISIBLE, which keeps
     * their space for measuring, and each later path sets VISIBLE again.
     */
    public static void adjustTabLayoutPadding(final TabLayout layout) {
        if (ViewUtil.isHidden(layout) || layout.getTabCount() < 2) {
            return;
        }
        layout.setVisibility(View.INVISIBLE);
        // A scrollable or non-fill layout is shown again at once with its margins unchanged.
        if (layout.getTabMode() != TabLayout.MODE_FIXED ||
                layout.getTabGravity() != TabLayout.GRAVITY_FILL) {
            // 不是填满模式，不需要调整
            layout.setVisibility(View.VISIBLE);
            return;
        }
        // Posted so it runs after a layout pass, when getMeasuredWidth has a value; a width of 0
        // or less gets no margins and is just shown.
        layout.post(new Runnable() {
            @Override
            public void run() {
                int count = layout.getTabCount();
                int width = layout.getMeasuredWidth();
                if (width <= 0) {
                    layout.setVisibility(View.VISIBLE);
                    return;
                }
                // Example: 1080 px wide with 3 tabs gives 1080 / 3 / 4 = 90, less 50 = 40 px on
                // each side. Integer division truncates at each step.
                int w = width / count / 4;
                ViewGroup.LayoutParams p = layout.getLayoutParams();
                // Margins apply only when the params are MarginLayoutParams; otherwise the layout
                // is just shown.
                if (p instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) p;
                    w -= 50;
                    layoutParams.leftMargin = w;
                    layoutParams.rightMargin = w;
                    layout.setLayoutParams(p);
                }
                layout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * A null view is ignored; the uri loads through ImageLoader with
     * R.drawable.round_class_default_cover as its fourth argument.
     */
    public static void loadClassCover(Context context, ImageView coverView, String uri, String classId) {
        if (coverView == null) {
            return;
        }
        ImageLoader.displayImage(context, uri, coverView, R.drawable.round_class_default_cover);
    }

    /**
     * The cast is unchecked: a wrong T fails with ClassCastException where the caller assigns the
     * result, and an index outside the children gives null from getChildAt.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getChildView(ViewGroup v, int idx) {
        return (T) v.getChildAt(idx);
    }

    // ---------------------------------------------------------------------------------------
    // The names below are the other forms under which the callers reach the helpers above.

    public static void showResponseMessage(MessageNotifier n, Context c, Response r, int defaultMsgId) {
        // Each name in this group hands its four arguments unchanged to showResponseError.
        showResponseError(n, c, r, defaultMsgId);
    }

    public static void handleResponseError(MessageNotifier n, Context c, Response r, int defaultMsgId) {
        showResponseError(n, c, r, defaultMsgId);
    }

    public static void handleFailedResponse(MessageNotifier n, Context c, Response r, int defaultMsgId) {
        showResponseError(n, c, r, defaultMsgId);
    }

    public static void handleErrorResponse(MessageNotifier n, Context c, Response r, int defaultMsgId) {
        showResponseError(n, c, r, defaultMsgId);
    }

    public static void handleFailure(MessageNotifier n, Context c, Response r, int defaultMsgId) {
        showResponseError(n, c, r, defaultMsgId);
    }

    public static void handleError(MessageNotifier n, Context c, Response r, int defaultMsgId) {
        showResponseError(n, c, r, defaultMsgId);
    }

    public static void showError(MessageNotifier n, Context c, Response r, int defaultMsgId) {
        showResponseError(n, c, r, defaultMsgId);
    }

    public static void showErrorResponse(MessageNotifier n, Context c, Response r, int defaultMsgId) {
        showResponseError(n, c, r, defaultMsgId);
    }

    /**
     * The title names here return setTitleText's result, null included when the fragment has no
     * view or title.
     */
    public static TextView setTitle(Fragment f, CharSequence text) {
        return setTitleText(f, text);
    }

    public static TextView setTitle(Fragment f, int textId) {
        return setTitleText(f, textId);
    }

    public static TextView setTitleRes(Fragment f, int textId) {
        return setTitleText(f, textId);
    }

    public static TextView setTitleTextRes(Fragment f, int textId) {
        return setTitleText(f, textId);
    }

    public static TextView setTitleString(Fragment f, CharSequence text) {
        return setTitleText(f, text);
    }

    /**
     * The subtitle names share setSubTitleText's silent no-op when the view is missing.
     */
    public static void setSubTitle(Fragment f, CharSequence text) {
        setSubTitleText(f, text);
    }

    public static void setSubtitle(Fragment f, CharSequence text) {
        setSubTitleText(f, text);
    }

    public static void setSubtitle(Fragment f, int textId) {
        setSubTitleText(f, textId);
    }

    /** Sets the text of the section header (section_title) inside a view. */
    public static TextView setHeaderTitle(View containerView, int textId) {
        // Unlike setSectionTitleText, a missing section_title is tolerated: nothing is set and
        // null is returned.
        TextView title = (TextView) containerView.findViewById(R.id.section_title);
        if (title != null) {
            title.setText(textId);
        }
        return title;
    }

    /**
     * Both dialog names return a new MgAlertDialog from createCustomDialog.
     */
    public static AlertDialogExt createAlertDialog(Context context) {
        return createCustomDialog(context);
    }

    public static AlertDialogExt createDialog(Context context) {
        return createCustomDialog(context);
    }

    /**
     * The discard and exit-confirm names build exactly the cancel-edit dialog: the listener form
     * runs the listener on Yes, the fragment form finishes the fragment.
     */
    public static AlertDialogExt createDiscardDialog(Context context, DialogInterface.OnClickListener listener) {
        return createCancelEditDialog(context, listener);
    }

    public static AlertDialogExt createDiscardDialog(Context context, BaseFragment2 fragment) {
        return createCancelEditDialog(context, fragment);
    }

    public static AlertDialogExt createExitConfirmDialog(Context context, DialogInterface.OnClickListener listener) {
        return createCancelEditDialog(context, listener);
    }

    public static AlertDialogExt createExitConfirmDialog(Context context, BaseFragment2 fragment) {
        return createCancelEditDialog(context, fragment);
    }

    /** Dialogs of this style stay open when touched outside. */
    public static void applyDialogStyle(AlertDialogExt dialog) {
        // Back can still cancel the dialog; only outside touches are disabled, unlike
        // setDialogNonCancelable.
        dialog.setCanceledOnTouchOutside(false);
    }

    /** Lets the fragment in R.id.content_frame take the back press; true when it did. */
    public static boolean dispatchBackPressed(FragmentActivity activity) {
        // Runs the content fragment's onBackPressed, as isFragmentDirty does; false when there is
        // no such fragment or it does not implement BackPressListener.
        return isActivityFragmentDirty(activity);
    }

    public static boolean isLandscape(Activity activity) {
        return isLandscapeOrientation(activity);
    }

    public static void setLandscape(Activity activity) {
        setLandscapeOrientation(activity);
    }

    /** Hides the status and navigation bars until the user swipes them back. */
    public static void enterImmersiveMode(Activity activity) {
        // setSystemUiVisibility replaces any flags set before, such as those from
        // setStatusBarColor, with this set.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /**
     * Adds or clears only FLAG_TRANSLUCENT_STATUS; other window flags are kept.
     */
    public static void setTranslucentStatus(Activity activity, boolean on) {
        if (on) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Goes to the three-argument addStatusBarPadding, so R.id.title_bar is the bar used.
     */
    public static boolean tintStatusBar(View view, int sysBarHeight, String appBarColor) {
        return addStatusBarPadding(view, sysBarHeight, appBarColor);
    }

    public static String getCheckedString(Checkable checkable) {
        return getCheckedValue(checkable);
    }

    /** Checks the box for "1" (or 1). */
    public static void setCheckedValue(Checkable checkable, Object value) {
        // Other values are compared through String.valueOf: Integer 1 and "1" check the box,
        // Boolean true becomes "true" and unchecks it, null unchecks it.
        setChecked(checkable, value == null ? null : String.valueOf(value));
    }

    /**
     * Trimmed text, or null for a null view.
     */
    public static String getText(TextView view) {
        return getTrimmedTextOrNull(view);
    }

    /**
     * Moves the cursor only; unlike showKeyboard it does not open the keyboard.
     */
    public static void moveCursorToEnd(EditText edit) {
        edit.setSelection(edit.getText().length());
    }

    /**
     * Long-click options stay enabled.
     */
    public static void openUrl(Fragment fragment, Context context, String url, String title, boolean showProgress) {
        openWebPage(fragment, context, url, title, showProgress);
    }

    /**
     * The same drawable for every groupType; the two names below return it as well.
     */
    public static int getDefaultGroupImage(String groupType) {
        return R.drawable.bg_default_group_cover_image;
    }

    public static int getDisplayOptions(String groupType) {
        return getDefaultGroupImage(groupType);
    }

    public static int getImageOptions(String groupType) {
        return getDefaultGroupImage(groupType);
    }

    public static void showGroupAvatar(Context context, ImageView view, String logo, String groupType) {
        // The group's default drawable goes to ImageLoader along with the logo uri.
        ImageLoader.displayImage(context, logo, view, getDefaultGroupImage(groupType));
    }

    /** Gravity of an alignment code: 1 centre, 2 right, anything else left. */
    public static int toGravity(Integer align) {
        // Example: 1 gives CENTER, 2 gives RIGHT|CENTER_VERTICAL, and null, read as 0, gives
        // LEFT|CENTER_VERTICAL just as 3 or -1 do.
        int a = align == null ? 0 : align;
        return a == 1 ? Gravity.CENTER : a == 2 ? (Gravity.RIGHT | Gravity.CENTER_VERTICAL) : (Gravity.LEFT | Gravity.CENTER_VERTICAL);
    }

    // lists

    /** Lists whose rows draw their own dividers. */
    public static void initListView(ListView listView) {
        // Both calls are made: no divider drawable and zero divider height.
        listView.setDivider(null);
        listView.setDividerHeight(0);
    }

    public static void setupListView(ListView listView) {
        initListView(listView);
    }

    /**
     * Removes the dividers, then adds the inflated empty view with the layout's own empty text.
     */
    public static void initListView(ListView listView, Context context, View.OnClickListener listener) {
        initListView(listView);
        setListEmptyView(listView, context, listener);
    }

    /**
     * Each call adds another empty view to the list's parent; see setListEmptyView.
     */
    public static void showEmptyView(ListView listView, Context context, View.OnClickListener listener) {
        setListEmptyView(listView, context, listener);
    }

    /** Adds a blank header row above the list. */
    public static void addEmptyHeader(ListView listView, Context context, View.OnClickListener listener) {
        // A plain View whose height is R.dimen.dp_10, sized with AbsListView params as list rows
        // require, and added with null data and not selectable.
        View header = new View(context);
        header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                context.getResources().getDimensionPixelSize(R.dimen.dp_10)));
        listView.addHeaderView(header, null, false);
    }

    /** Shows the container's empty view. */
    public static void toggleEmptyView(View containerView) {
        // A null container is ignored; the empty view is shown through ViewUtil.showIfHidden.
        if (containerView != null) {
            ViewUtil.showIfHidden(containerView.findViewById(R.id.empty_view));
        }
    }

    public static void setupAdapter(Context context, BaseQuickAdapter adapter) {
        // Only appends the footer spacer.
        addFooterSpacer(context, adapter);
    }

    /** Shows a tab layout its caller hid while it rebuilt the tabs, then fits them. */
    public static void setupTabLayout(TabLayout layout) {
        // The layout is made visible before adjustTabLayoutPadding runs its checks, which may set
        // it INVISIBLE again while the tabs are measured.
        layout.setVisibility(View.VISIBLE);
        adjustTabLayoutPadding(layout);
    }

    // backgrounds

    public static void setBackground(View view, int resId) {
        // These six background names all keep the view's padding through
        // setBackgroundResourceKeepPadding.
        setBackgroundResourceKeepPadding(view, resId);
    }

    public static void setItemBackground(View view, int resId) {
        setBackgroundResourceKeepPadding(view, resId);
    }

    public static void setBackgroundDrawable(View view, int resId) {
        setBackgroundResourceKeepPadding(view, resId);
    }

    public static void setBackgroundRes(View view, int resId) {
        setBackgroundResourceKeepPadding(view, resId);
    }

    public static void setBackgroundResource(View view, int resId) {
        setBackgroundResourceKeepPadding(view, resId);
    }

    public static void setViewBackground(View view, int resId) {
        setBackgroundResourceKeepPadding(view, resId);
    }

    // title bar buttons

    /** The back button: finishes the activity. */
    public static ImageButton setupBackButton(final View containerView) {
        // Left image button with R.drawable.ic_back; a tap calls onBackPressed on the container's
        // context when that context is an Activity.
        return setLeftTitleImageButton(containerView, R.drawable.ic_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A context that only wraps an Activity is not itself an Activity, so the tap does
                // nothing in that case.
                if (containerView.getContext() instanceof Activity) {
                    ((Activity) containerView.getContext()).onBackPressed();
                }
            }
        });
    }

    public static ImageButton setupTitleBar(View containerView) {
        // Only the back button is set up.
        return setupBackButton(containerView);
    }

    /**
     * The left-button names below all delegate to setLeftTitleImageButton, null result included.
     */
    public static ImageButton setLeftButton(View v, int drawableId, View.OnClickListener l) {
        return setLeftTitleImageButton(v, drawableId, l);
    }

    public static ImageButton setLeftImageButton(View v, int drawableId, View.OnClickListener l) {
        return setLeftTitleImageButton(v, drawableId, l);
    }

    public static ImageButton setTitleLeftButton(View v, int drawableId, View.OnClickListener l) {
        return setLeftTitleImageButton(v, drawableId, l);
    }

    public static ImageButton setTitleLeftImageBtn(View v, int drawableId, View.OnClickListener l) {
        return setLeftTitleImageButton(v, drawableId, l);
    }

    public static ImageButton setTitleLeftImageButton(View v, int drawableId, View.OnClickListener l) {
        return setLeftTitleImageButton(v, drawableId, l);
    }

    public static ImageButton setupLeftButton(View v, int drawableId, View.OnClickListener l) {
        return setLeftTitleImageButton(v, drawableId, l);
    }

    public static ImageButton setupLeftImageButton(View v, int drawableId, View.OnClickListener l) {
        return setLeftTitleImageButton(v, drawableId, l);
    }

    public static ImageButton setupTitleLeftButton(View v, int drawableId, View.OnClickListener l) {
        return setLeftTitleImageButton(v, drawableId, l);
    }

    /** The given image button itself: its image, shown, with the listener. */
    public static ImageButton setupImageButton(View button, int drawableId, View.OnClickListener l) {
        // The cast comes before the null check, so a view that is not an ImageButton throws
        // ClassCastException while null is passed through and returned.
        ImageButton b = (ImageButton) button;
        if (b != null) {
            b.setImageResource(drawableId);
            b.setVisibility(View.VISIBLE);
            b.setOnClickListener(l);
        }
        return b;
    }

    /**
     * Left text button through setLeftTitleButton.
     */
    public static Button setTitleLeftTextButton(View v, int textId, View.OnClickListener l) {
        return setLeftTitleButton(v, textId, l);
    }

    /**
     * The right image-button names below all reach setRightTitleImageButton.
     */
    public static ImageButton setRightButton(View v, int drawableId, View.OnClickListener l) {
        return setRightTitleImageButton(v, drawableId, l);
    }

    public static ImageButton setRightImageButton(View v, int drawableId, View.OnClickListener l) {
        return setRightTitleImageButton(v, drawableId, l);
    }

    public static ImageButton setTitleImageButton(View v, int drawableId, View.OnClickListener l) {
        return setRightTitleImageButton(v, drawableId, l);
    }

    public static ImageButton setTitleRightImage(View v, int drawableId, View.OnClickListener l) {
        return setRightTitleImageButton(v, drawableId, l);
    }

    public static ImageButton setTitleRightImageBtn(View v, int drawableId, View.OnClickListener l) {
        return setRightTitleImageButton(v, drawableId, l);
    }

    public static ImageButton setTitleRightImageButton(View v, int drawableId, View.OnClickListener l) {
        return setRightTitleImageButton(v, drawableId, l);
    }

    public static ImageButton setupRightImageButton(View v, int drawableId, View.OnClickListener l) {
        return setRightTitleImageButton(v, drawableId, l);
    }

    /**
     * The right text-button names below all reach setRightTitleButton and return null when
     * R.id.title_right_btn is absent.
     */
    public static Button setRightButtonText(View v, int textId, View.OnClickListener l) {
        return setRightTitleButton(v, textId, l);
    }

    public static Button setRightTextButton(View v, int textId, View.OnClickListener l) {
        return setRightTitleButton(v, textId, l);
    }

    public static Button setRightTitleTextButton(View v, int textId, View.OnClickListener l) {
        return setRightTitleButton(v, textId, l);
    }

    public static Button setTitleRightButton(View v, int textId, View.OnClickListener l) {
        return setRightTitleButton(v, textId, l);
    }

    public static Button setTitleRightText(View v, int textId, View.OnClickListener l) {
        return setRightTitleButton(v, textId, l);
    }

    public static Button setTitleRightTextBtn(View v, int textId, View.OnClickListener l) {
        return setRightTitleButton(v, textId, l);
    }

    public static Button setTitleRightTextButton(View v, int textId, View.OnClickListener l) {
        return setRightTitleButton(v, textId, l);
    }

    public static Button setTitleTextButton(View v, int textId, View.OnClickListener l) {
        return setRightTitleButton(v, textId, l);
    }

    public static Button showTitleRightButton(View v, int textId, View.OnClickListener l) {
        return setRightTitleButton(v, textId, l);
    }

    /** Shows the right text button again. */
    public static void showRightButton(View containerView) {
        // Shows R.id.title_right_btn through ViewUtil.showIfHidden; its text and listener stay as
        // set before.
        ViewUtil.showIfHidden(containerView.findViewById(R.id.title_right_btn));
    }

    public static void refreshRightButton(View containerView) {
        // Same as showRightButton.
        showRightButton(containerView);
    }

    // rows (R.id.key, R.id.value, R.id.arrow inside the row with itemId)

    /** The row's label and its value view, which is returned. */
    public static TextView initItem(View containerView, int itemId, int keyTextId) {
        // No click listener and no hint: only the label and the row and label tags on the value
        // are set.
        View item = containerView.findViewById(itemId);
        TextView key = setKeyText(item, keyTextId);
        TextView value = (TextView) item.findViewById(R.id.value);
        setItemTags(item, key, value);
        return value;
    }

    /**
     * The overloads below pick their target by argument types: a boolean goes to setOptionalItem,
     * one int hint to setItemWithHint, hint plus unit to setItemWithHintAndUnit.
     */
    public static TextView initItem(View c, int itemId, int keyTextId, View.OnClickListener l, boolean optional) {
        // The boolean is boxed to Boolean here, so setOptionalItem's null case cannot arise
        // through this path.
        return setOptionalItem(c, itemId, keyTextId, l, optional);
    }

    public static TextView initItem(View c, int itemId, int keyTextId, View.OnClickListener l, int hintTextId) {
        return setItemWithHint(c, itemId, keyTextId, l, hintTextId);
    }

    public static TextView initItem(View c, int itemId, int keyTextId, View.OnClickListener l, int hintTextId, int unitTextId) {
        return setItemWithHintAndUnit(c, itemId, keyTextId, l, hintTextId, unitTextId);
    }

    public static TextView initTextItem(View c, int itemId, int keyTextId, int hintTextId) {
        return setItemWithHint(c, itemId, keyTextId, hintTextId);
    }

    public static TextView initTextItem(View c, int itemId, int keyTextId, View.OnClickListener l, boolean optional) {
        return setOptionalItem(c, itemId, keyTextId, l, optional);
    }

    /**
     * Names taking a listener and no optional flag go to setArrowItem, which right-aligns the
     * value and tags only the row.
     */
    public static TextView initClickItem(View c, int itemId, int keyTextId, View.OnClickListener l) {
        return setArrowItem(c, itemId, keyTextId, l);
    }

    public static TextView initClickItem(View c, int itemId, int keyTextId, View.OnClickListener l, boolean optional) {
        return setOptionalItem(c, itemId, keyTextId, l, optional);
    }

    public static TextView initClickableItem(View c, int itemId, int keyTextId, View.OnClickListener l, boolean optional) {
        return setOptionalItem(c, itemId, keyTextId, l, optional);
    }

    public static TextView initClickableTextItem(View c, int itemId, int keyTextId, View.OnClickListener l, int hintTextId) {
        return setItemWithHint(c, itemId, keyTextId, l, hintTextId);
    }

    public static TextView initPrefItem(View c, int itemId, int keyTextId, View.OnClickListener l) {
        return setArrowItem(c, itemId, keyTextId, l);
    }

    public static TextView initPrefItem(View c, int itemId, int keyTextId, View.OnClickListener l, boolean optional) {
        return setOptionalItem(c, itemId, keyTextId, l, optional);
    }

    public static TextView initSelectItem(View c, int itemId, int keyTextId, View.OnClickListener l) {
        return setArrowItem(c, itemId, keyTextId, l);
    }

    public static TextView setTextItem(View c, int itemId, int keyTextId, View.OnClickListener l) {
        return setArrowItem(c, itemId, keyTextId, l);
    }

    public static TextView setItemArrowClickable(View c, int itemId, int keyTextId, View.OnClickListener l) {
        return setArrowItem(c, itemId, keyTextId, l);
    }

    public static TextView bindItem(View c, int itemId, int keyTextId, View.OnClickListener l) {
        return setArrowItem(c, itemId, keyTextId, l);
    }

    public static TextView bindTitleItem(View c, int itemId, int keyTextId, View.OnClickListener l) {
        return setArrowItem(c, itemId, keyTextId, l);
    }

    /**
     * String label: setArrowItem's String form, which also tags the label.
     */
    public static TextView bindTextItem(View c, int itemId, String keyText, View.OnClickListener l) {
        return setArrowItem(c, itemId, keyText, l);
    }

    public static TextView bindTextItem(View c, int itemId, int keyTextId, View.OnClickListener l, boolean optional) {
        return setOptionalItem(c, itemId, keyTextId, l, optional);
    }

    public static TextView setupItem(View c, int itemId, int keyTextId, View.OnClickListener l, boolean optional) {
        return setOptionalItem(c, itemId, keyTextId, l, optional);
    }

    public static TextView setupItem(View c, int itemId, String keyText, View.OnClickListener l, boolean optional) {
        return setOptionalItem(c, itemId, keyText, l, optional);
    }

    public static TextView setupItemWithRes(View c, int itemId, int keyTextId, View.OnClickListener l, boolean optional) {
        return setOptionalItem(c, itemId, keyTextId, l, optional);
    }

    public static TextView setupClickItem(View c, int itemId, int keyTextId, View.OnClickListener l) {
        return setArrowItem(c, itemId, keyTextId, l);
    }

    public static TextView setupClickItem(View c, int itemId, int keyTextId, View.OnClickListener l, boolean optional) {
        return setOptionalItem(c, itemId, keyTextId, l, optional);
    }

    public static TextView setupClickableItem(View c, int itemId, int keyTextId, View.OnClickListener l) {
        return setArrowItem(c, itemId, keyTextId, l);
    }

    public static TextView setupClickableItem(View c, int itemId, int keyTextId, View.OnClickListener l, boolean optional) {
        return setOptionalItem(c, itemId, keyTextId, l, optional);
    }

    public static TextView setupPrefItem(View c, int itemId, int keyTextId, View.OnClickListener l, boolean optional) {
        return setOptionalItem(c, itemId, keyTextId, l, optional);
    }

    public static TextView setupPrefItem(View c, int itemId, String keyText, View.OnClickListener l, boolean optional) {
        return setOptionalItem(c, itemId, keyText, l, optional);
    }

    public static TextView setupPrefItem(View c, int itemId, String keyText, View.OnClickListener l) {
        return setArrowItem(c, itemId, keyText, l);
    }

    public static TextView setupPrefValueItem(View c, int itemId, int keyTextId, View.OnClickListener l, boolean optional) {
        return setOptionalItem(c, itemId, keyTextId, l, optional);
    }

    public static TextView setupSettingItem(View c, int itemId, int keyTextId, View.OnClickListener l, boolean optional) {
        return setOptionalItem(c, itemId, keyTextId, l, optional);
    }

    public static TextView setupSelectItem(View c, int itemId, int keyTextId, View.OnClickListener l, int hintTextId) {
        return setItemWithHint(c, itemId, keyTextId, l, hintTextId);
    }

    /**
     * Non-clickable forms: setOptionalItem's four-argument version, which uses hint_should for a
     * required row.
     */
    public static TextView setHintItem(View c, int itemId, int keyTextId, boolean optional) {
        return setOptionalItem(c, itemId, keyTextId, optional);
    }

    public static TextView setupTextItem(View c, int itemId, int keyTextId, boolean optional) {
        return setOptionalItem(c, itemId, keyTextId, optional);
    }

    public static TextView initDescItem(View c, int itemId, int hintTextId) {
        // A label-less row; the listener passed on is null.
        return setHintArrowItem(c, itemId, hintTextId, null);
    }

    public static EditText initEditItem(View c, int itemId, int keyTextId) {
        // Edit-row names without enterLineShow keep the arrow visible, and without optional the
        // row is required, giving hint_should.
        return setEditItem(c, itemId, keyTextId, false, true);
    }

    public static EditText initEditItem(View c, int itemId, int keyTextId, boolean optional) {
        return setEditItem(c, itemId, keyTextId, optional, true);
    }

    public static EditText initInputItem(View c, int itemId, int keyTextId, boolean optional) {
        return setEditItem(c, itemId, keyTextId, optional, true);
    }

    public static EditText setupInputItem(View c, int itemId, int keyTextId, boolean optional) {
        return setEditItem(c, itemId, keyTextId, optional, true);
    }

    public static EditText setupEditItem(View c, int itemId, int keyTextId, boolean optional) {
        return setEditItem(c, itemId, keyTextId, optional, true);
    }

    public static EditText setupEditItem(View c, int itemId, int keyTextId, boolean optional, boolean enterLineShow) {
        return setEditItem(c, itemId, keyTextId, optional, enterLineShow);
    }

    public static CheckBox initCheckItem(View c, int itemId, int keyTextId, boolean checked,
                                         CompoundButton.OnCheckedChangeListener l) {
        return setCheckBoxItem(c, itemId, keyTextId, checked, l);
    }

    public static CheckBox setupCheckItem(View c, int itemId, int keyTextId, boolean checked) {
        // Checkbox rows without a listener.
        return setCheckBoxItem(c, itemId, keyTextId, checked);
    }

    public static CheckBox initSwitchItem(View c, int itemId, int keyTextId, boolean checked) {
        return setCheckBoxItem(c, itemId, keyTextId, checked);
    }

    public static ImageView initImageItem(View c, int itemId, int keyTextId, View.OnClickListener l) {
        return setImageItem(c, itemId, keyTextId, l);
    }

    public static View setTextIconItem(View c, int itemId, String text, int iconResId, View.OnClickListener l) {
        return setIconItem(c, itemId, text, iconResId, l);
    }

    /** The row's label; the row is returned. */
    public static View setItemKeyText(View containerView, int itemId, int keyTextId) {
        // Returns the row, as setItemKey does.
        return setItemKey(containerView, itemId, keyTextId);
    }

    public static TextView setItemKey(View item, int keyTextId) {
        // Given the row view itself, sets its label and returns the label.
        return setKeyText(item, keyTextId);
    }

    /** The label of a row view. */
    public static TextView setItemTitle(View item, int keyTextId) {
        return setKeyText(item, keyTextId);
    }

    /** The hint of a row view's value. */
    public static TextView setItemTip(View item, int hintTextId) {
        return setValueHint(item, hintTextId);
    }

    public static TextView setItemValueRightAlignedClickable(View containerView, int itemId, int keyTextId,
                                                             View.OnClickListener l) {
        // setItemValueRightAligned rebinds only its own parameter, so containerView here is still
        // the outer view and the row is found again by itemId to attach the listener.
        TextView value = setItemValueRightAligned(containerView, itemId, keyTextId);
        containerView.findViewById(itemId).setOnClickListener(l);
        return value;
    }

    /** Sets a row view's value text. */
    public static TextView setPrefItemValue(View item, int textId) {
        // Sets text, not a hint, on R.id.value; throws when it is absent.
        TextView value = (TextView) item.findViewById(R.id.value);
        value.setText(textId);
        return value;
    }

    public static TextView setSectionTitle(View containerView, String title) {
        return setSectionTitleText(containerView, title);
    }

    public static TextView showSectionTitle(View containerView, int viewId, int textId) {
        // viewId is looked up directly in containerView, not inside a row, and the view is made
        // visible after its text is set.
        TextView view = (TextView) containerView.findViewById(viewId);
        view.setText(textId);
        view.setVisibility(View.VISIBLE);
        return view;
    }

    /** The nearest ancestor of view (or view itself) with the id, or null. */
    public static View findParentById(View view, int id) {
        // Example: for a button inside a row whose id is id, the loop climbs from the button to
        // the row and returns it. The climb ends with null once a parent is not a View, as at the
        // top of the hierarchy.
        View v = view;
        while (v != null && v.getId() != id) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        return v;
    }

    /** The view that a row's value keeps under the id (setItemTags: its key, its row). */
    public static View findView(View value, int id) {
        // For a value tagged by setItemTags, R.id.item gives the row, R.id.key the label and
        // R.id.arrow the arrow; id 0 or a null value gives null.
        return getItemTag(value, id);
    }

    /** The hint of a row's value, e.g. "required". */
    public static TextView setItemHint(View item, int hintTextId) {
        return setValueHint(item, hintTextId);
    }

    /** A row's label, with the row answering taps. */
    public static TextView setRightTitleButton(View containerView, int itemId, int keyTextId, View.OnClickListener listener) {
        // Despite sharing a name with the title-bar helper, this overload configures row itemId
        // through setArrowItem: labelled from keyTextId, clickable, with its right-aligned value
        // returned.
        return setArrowItem(containerView, itemId, keyTextId, listener);
    }
}
