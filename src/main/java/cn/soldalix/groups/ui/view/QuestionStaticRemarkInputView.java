/*
 * Adds a remark control to the input row. Tapping the remark item reports the bound question and
 * option ids to RemarkListener. After a number bind, the remark label shows whether the cached
 * answer has a remark. bindNumberInput sets the add_remark text, so it expects that view in the
 * layout.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;

public class QuestionStaticRemarkInputView extends QuestionStaticInputView implements View.OnClickListener {

    RemarkListener remarkListener;
    private TextView remarkText;
    private View remarkItem;

    @Override
    public void bindNumberInput(QuestionInfo.Option option, int position, int focusedPosition) {
        // Calls the parent first so that targetId holds the new question's id before the cache is
        // checked.
        super.bindNumberInput(option, position, focusedPosition);
        int strResId;
        if (cacheData != null && cacheData.containsKey(targetId)) {
            ArrayList<QuestionInfo.Option> options = cacheData.get(targetId);
            if (options != null && !options.isEmpty()) {
                String remark =  options.get(0).getRemark();

                // already_remark is shown only when the first cached option has a non-empty
                // remark. Any missing cache, entry or remark gives not_remark.
                if (remarkText != null && StringUtils.isNotEmpty(remark)) {
                    strResId = R.string.already_remark;
                } else {
                    strResId = R.string.not_remark;
                }
            } else {
                strResId = R.string.not_remark;
            }
        } else {
            strResId = R.string.not_remark;
        }

        remarkText.setText(strResId);
    }

    @Override
    public void onClick(View v) {
        // Only remark_item is handled. The ids reported are those set by the most recent bind.
        int id = v.getId();
        switch (id) {
            case R.id.remark_item:
                if (remarkListener != null) {
                    remarkListener.onRemarkClicked(targetId, optionId);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        remarkText = (TextView) findViewById(R.id.add_remark);
        remarkItem = findViewById(R.id.remark_item);
        // The remark item is optional; without it, no remark taps are reported.
        if (remarkItem != null) {
            remarkItem.setOnClickListener(this);
        }
    }

    public interface RemarkListener {
        void onRemarkClicked(Long questionId, Long optionId);
    }

    public void setRemarkListener(RemarkListener remarkListener) {
        this.remarkListener = remarkListener;
    }

    public QuestionStaticRemarkInputView(Context context) {
        super(context);
    }

    public QuestionStaticRemarkInputView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public QuestionStaticRemarkInputView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
