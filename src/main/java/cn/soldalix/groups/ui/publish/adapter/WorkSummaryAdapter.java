package cn.soldalix.groups.ui.publish.adapter;

import android.content.Context;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.TableResp2;
import cn.soldalix.groups.ui.adapter.KeyValueListAdapter;

/**
 * The lines of a work summary, each a key and its value.
 */
public class WorkSummaryAdapter extends KeyValueListAdapter<TableResp2.Table.TableItem> {

    public WorkSummaryAdapter(Context context) {
        super(context, R.layout.pref_item_a);
    }
}
