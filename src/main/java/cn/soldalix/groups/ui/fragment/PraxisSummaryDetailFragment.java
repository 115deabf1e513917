/*
 * Report detail screen for type code "1272", built on BookDetailFragment. Tapping a report row
 * opens another instance of this screen. That instance receives the tapping screen's JSON query
 * text, the flag, and the row's first column as its title name.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.soldalix.architecture.book.BookDetailFragment;
import cn.soldalix.groups.logic.transport.data.ReportData;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.AutowireUtils;
import cn.soldalix.groups.utils.FragmentName;

import com.google.gson.JsonObject;

/**
 * 实习汇总:明细
 */
@FragmentName("PraxisSummaryDetailFragment")
public class PraxisSummaryDetailFragment extends BookDetailFragment {

    /**
     * The three values are injected as extras in the order BookDetailFragment's autowired fields
     * expect. startDetail passes JSON query text in the userId slot.
     */
    public static Intent newIntent(Context context, String userId, boolean flag, String name) {
        Intent intent = BaseFragment.createIntent(context, PraxisSummaryDetailFragment.class);
        AutowireUtils.injectIntentExtras(intent, BookDetailFragment.class,
                userId, flag, name);
        return intent;
    }

    /**
     * Sets only the "queryType" argument.
     */
    public static PraxisSummaryDetailFragment newInstance(String qt) {
        Bundle args = new Bundle();
        args.putString("queryType", qt);
        PraxisSummaryDetailFragment fragment = new PraxisSummaryDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void startDetail(Context context, JsonObject jsonObject,
                               boolean flag, ReportData.ReportTable.ReportRow row) {
        // The name is the first column, or "" when the row has no columns.
        String name = (row.getColumns() == null || row.getColumns().isEmpty()) ? "" : row.getColumns().get(0);
        startActivity(newIntent(context, jsonObject.toString(),
                flag, name));
    }

    @Override
    protected String getTypeCode() {
        return "1272";
    }

}
