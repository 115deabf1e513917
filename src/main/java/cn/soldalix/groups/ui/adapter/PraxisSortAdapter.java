/*
 * Builds each row in code as a plain TextView that fills the width and has 8dp padding, with no
 * layout file. Binding puts the 1-based position in front of the option text, so the numbers
 * follow the list's current order. The holder keeps that TextView as it is.
 */
package cn.soldalix.groups.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.soldalix.groups.logic.transport.data.QuestionOption;
import cn.soldalix.groups.utils.StringUtils;

import java.util.List;

/**
 * The options of a sorting question in the order given, one numbered row each ("1. text").
 */
public class PraxisSortAdapter extends RecyclerView.Adapter<PraxisSortAdapter.OptionHolder> {

    private final List<QuestionOption> options;

    public PraxisSortAdapter(List<QuestionOption> options) {
        this.options = options;
    }

    @Override
    public OptionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView textView = new TextView(parent.getContext());
        // 8dp is converted to pixels for the screen density, giving 16 px at density 2.0; the cast
        // drops any fraction.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                parent.getResources().getDisplayMetrics());
        textView.setPadding(padding, padding, padding, padding);
        textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new OptionHolder(textView);
    }

    @Override
    public void onBindViewHolder(OptionHolder holder, int position) {
        QuestionOption option = options.get(position);
        // Position 0 shows "1. " and the content; null content leaves just "1. ".
        holder.textView.setText((position + 1) + ". " + StringUtils.nullToEmpty(option.getContent()));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so onBindViewHolder is never reached with it.
        return options == null ? 0 : options.size();
    }

    static class OptionHolder extends RecyclerView.ViewHolder {
        final TextView textView;

        OptionHolder(TextView itemView) {
            super(itemView);
            textView = itemView;
        }
    }
}
