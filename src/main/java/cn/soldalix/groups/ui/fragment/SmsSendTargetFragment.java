/*
 * Edits a list of SMS target phone numbers and returns them to the caller. The "text" argument
 * holds SmsSendData JSON whose mobiles each become an editable row, with a single blank row when
 * there are none; the footer row appends another blank row. Each row's EditText writes its text
 * back into its AccountNumber, and the title's right button collects the non-empty numbers, trims
 * them and finishes with SmsSendData JSON under "text".
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.AccountNumber;
import cn.soldalix.groups.logic.transport.data.SmsSendData;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.base.RecyclerViewFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.UiUtils;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加短信发送目标
 */
@FragmentName("InputSMSSendTargetFragment")
public class SmsSendTargetFragment extends RecyclerViewFragment {

    public static Intent newIntent(Context context) {
        return BaseFragment.createIntent(context, SmsSendTargetFragment.class);
    }

    private SmsSendData targetInfo;
    private SmsTargetAdapter adapter;

    /**
     * Returns one AccountNumber per mobile, or a single blank one when the data or its mobiles are
     * missing or empty, so the list always starts with at least one row.
     */
    private List<AccountNumber> buildTargetList() {
        List<AccountNumber> result = new ArrayList<>();
        if (targetInfo == null || !Utility.isCollectionNotEmpty(targetInfo.getMobiles())) {
            result.add(new AccountNumber());
            return result;
        }
        for (String n : targetInfo.getMobiles()) {
            result.add(new AccountNumber(n));
        }
        return result;
    }

    @Override
    protected void onRightImageButtonClick(View view, int position) {
        List<AccountNumber> data = adapter.getData();
        // An empty adapter list returns without finishing the page.
        if (data.size() == 0) {
            return;
        }

        SmsSendData smsSendData = new SmsSendData();
        List<String> list = new ArrayList<>();
        for (AccountNumber number : data) {
            // Rows never edited or cleared to empty are skipped; for rows " 123 " and "" the
            // result holds just "123".
            if (number.getNumber() == null || "".equals(number.getNumber())) continue;
            list.add(number.getNumber().trim());
        }
        smsSendData.setMobiles(list);
        Intent intent = new Intent();
        intent.putExtra("text", smsSendData.toJson());
        UiUtils.hideSoftInput(getActivity(), getView());
        finishWithResult(intent);
    }

    @Override
    public void onClick(View v) {
        // The footer's add row appends a blank AccountNumber; as the new last item it takes focus
        // when bound.
        if (v.getId() == R.id.ll_root) {
            List<AccountNumber> data = adapter.getData();
            data.add(new AccountNumber());
            adapter.notifyDataSetChanged();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Missing arguments leave targetInfo null, which buildTargetList turns into one blank
            // row.
            targetInfo = SmsSendData.fromJson(bundle.getString("text"));
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setRightTitleImageButton(view, R.drawable.ic_ok, this);
        UIAction.setTitleText(this, R.string.sms_send_target);
        setupLayoutManager();
        adapter = new SmsTargetAdapter(buildTargetList());
        getRecyclerView().setAdapter(adapter);
        View addView = View.inflate(getActivity(), R.layout.sms_footer_send_target_add, null);
        LinearLayout rootLayout = (LinearLayout) addView.findViewById(R.id.ll_root);
        rootLayout.setOnClickListener(this);
        adapter.addFooterView(addView);
    }

    private static class SmsTargetAdapter extends BaseQuickAdapter<AccountNumber, BaseViewHolder> {

        @Override
        protected void convert(@NonNull BaseViewHolder helper, final AccountNumber item) {
            EditText editTextView = helper.getView(R.id.value);
            // Rows are recycled, so the watcher left on this EditText by its previous item is
            // removed first; otherwise the setText below and later typing would overwrite that
            // other item's number.
            if (editTextView.getTag() instanceof TextWatcher)
                editTextView.removeTextChangedListener((TextWatcher) editTextView.getTag());
            String mobile = item.getNumber();
            if (mobile == null || "".equals(mobile)) {
                editTextView.setText("");
            } else {
                editTextView.setText(mobile);
            }

            TextWatcher watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Empty text stores "" rather than null, so only rows that were never edited
                    // keep a null number.
                    if ((!TextUtils.isEmpty(s))) {
                        item.setNumber(s.toString());
                    } else {
                        item.setNumber("");
                    }
                }
            };

            editTextView.addTextChangedListener(watcher);
            editTextView.setTag(watcher);

            // Focuses only the last row, which after a footer click is the one just added.
            if (getData().indexOf(item) == getData().size() - 1) {
                editTextView.requestFocus();
            }
        }

        /**
         * Binds each item to the sms_item_send_target layout.
         */
        private SmsTargetAdapter(@Nullable List<AccountNumber> data) {
            super(R.layout.sms_item_send_target, data);
        }
    }
}
