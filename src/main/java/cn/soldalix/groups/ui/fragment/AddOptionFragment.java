/*
 * Lets the user edit, confirm or delete one question option. onCreate reads the option JSON,
 * title, option count and delete flag from the arguments. onViewCreated wires the title buttons,
 * finds the media view and shows or hides the delete button, and onActivityCreated then binds the
 * parsed option to that view. Confirm checks that the option has text or media, then returns its
 * JSON and a position taken from the title. Delete asks for confirmation and returns an IS_DELETED
 * flag. Back with unsaved changes opens a cancel-edit dialog.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.OptionMediaView;
import cn.soldalix.groups.utils.AlertDialogExt;
import cn.soldalix.groups.utils.BackPressListener;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

@FragmentName("AddOptionFragment")
public class AddOptionFragment extends BaseFragment2 implements View.OnClickListener, BackPressListener {

    /**
     * Found in onViewCreated, so isEdited and onActivityCreated rely on the view already existing.
     */
    private OptionMediaView mMediaView;
    /**
     * Parsed from the "text" argument; stays null when that argument is empty, and is then bound
     * to the media view as null.
     */
    private QuestionInfo.Option mOption;
    /**
     * Must be non-null and non-empty when confirming, because its last character is sent back as
     * "position"; a title "Option B" gives "B".
     */
    private String mTitle;
    /**
     * Kept so onDestroyView can dismiss it; it is rebuilt lazily after being cleared there.
     */
    private AlertDialogExt mDeleteDialog;
    /**
     * The cancel-edit dialog from the last back press, kept only so onDestroyView can dismiss it.
     */
    private AlertDialogExt mDialog;
    private Button mAddButton;
    /**
     * Number of options the question has, from the "size" argument; stays 0 when absent, which
     * hides the delete button.
     */
    private int mOptionCount;
    /**
     * Read from the arguments only when option text is present; otherwise keeps its default of
     * true.
     */
    private boolean mAllowDelete = true;
    /**
     * Deleting is refused while the count is at or below this, so 3 options allow a delete and 2
     * do not.
     */
    private int mMinOptionCount = 2;

    private boolean isEdited() {
        return mMediaView.isDirty();
    }

    @Override
    public boolean onBackPressed() {
        if (isEdited()) {
            mDialog = UIAction.createCancelEditDialog(getActivity(), this);
            mDialog.show();
            return true;
        }
        return false;
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.add_question_option, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mMediaView.bindOption(this, mOption);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results arriving after the fragment is detached are dropped, because the media view may
        // be gone.
        if (!isAdded()) {
            return;
        }
        // Cancelled results and results without data go straight to the base class.
        if (resultCode != Activity.RESULT_OK || data == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            // These two request codes are handled by the media view; all others go to the base
            // class.
            case 257:
            case 258:
                mMediaView.handleActivityResult(requestCode, resultCode, data);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            // Goes through the activity's back press rather than finishing directly.
            getActivity().onBackPressed();
        } else if (id == R.id.title_right_img_btn) {
            QuestionInfo.Option temp = mMediaView.getOption();
            //内容和图片至少需要选择一项
            if (temp == null) {
                showToastText(R.string.question_option_content_empty);
                return;
            }
            // An option with empty content and a null or empty media list counts as empty, the
            // same as a null option.
            if (StringUtils.isEmpty(temp.getContent())
                    && (temp.getMedias() == null || temp.getMedias().isEmpty())) {
                showToastText(R.string.question_option_content_empty);
                return;
            }
            Intent data = new Intent();
            data.putExtra("text", temp.toJson());
            data.putExtra("position", Character.toString(mTitle.charAt(mTitle.length() - 1)));
            finishWithResult(data);
        } else if (id == R.id.add_option) {
            // Repeats the check from onViewCreated, so a delete is still refused at the minimum
            // count.
            if (mOptionCount <= mMinOptionCount) {
                showToastText(R.string.questionnaire_options_min_tip);
                return;
            }
            // Built once per view and reused; the positive button finishes with only IS_DELETED
            // set, which is how the caller tells a deletion from an edit.
            if (mDeleteDialog == null) {
                mDeleteDialog = UIAction.createCustomDialog(getActivity());
                mDeleteDialog.setMessageResId(R.string.del_question_option_confirm_title);
                mDeleteDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent result = new Intent();
                        result.putExtra("IS_DELETED", true);
                        finishWithResult(result);
                    }
                });
                // The cancel button has no listener.
                mDeleteDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), (DialogInterface.OnClickListener) null);
            }
            mDeleteDialog.show();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the arguments are set; with empty "text" the option stays null, the count stays
        // 0 and the delete button is later hidden.
        Bundle bundle = getArguments();
        String text = bundle.getString("text");
        mTitle = bundle.getString("title");
        if (StringUtils.isEmpty(text)) {
            return;
        }

        mAllowDelete = bundle.getBoolean("IS_DELETED", true);
        mOption = QuestionInfo.Option.fromJson(text);
        if (bundle.containsKey("size")) {
            mOptionCount = bundle.getInt("size", 0);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dialogs are dismissed and cleared so they do not outlive the view, and the media view is
        // released.
        if (mDeleteDialog != null) {
            if (mDeleteDialog.isShowing()) {
                mDeleteDialog.dismiss();
            }
            mDeleteDialog = null;
        }
        if (mMediaView != null) {
            mMediaView.release();
        }
        if (mDialog != null) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
            mDialog = null;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitleText(this, mTitle);
        UIAction.setLeftTitleImageButton(view, R.drawable.ic_back, this);
        UIAction.setRightTitleImageButton(view, R.drawable.ic_ok, this);
        mMediaView = (OptionMediaView) view.findViewById(R.id.medias_view);
        // Bottom padding uses the list_padding_left dimension, converted to whole pixels.
        int p = (int) getResources().getDimension(R.dimen.list_padding_left);
        mMediaView.setPadding(0, 0, 0, p);

        mAddButton = (Button) view.findViewById(R.id.add_option);
        // Hidden when deletion is disabled or only the minimum number of options remains;
        // otherwise the button is relabelled as a delete button. Its click listener is set either
        // way.
        if (!mAllowDelete || mOptionCount <= mMinOptionCount) {
            mAddButton.setVisibility(View.GONE);
        } else {
            mAddButton.setText(R.string.del_question_option_title);
        }
        mAddButton.setOnClickListener(this);

    }
}
