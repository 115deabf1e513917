/*
 * Renders a ranking list of IntegralRankResp.UserIntegral entries. Each row shows the rank number,
 * avatar, name and extension text, and an arrow appears only for entries marked clickable. When a
 * click listener has been set, each row's item view carries its entry as tag, so the one shared
 * listener can read which entry was tapped.
 */
package cn.soldalix.groups.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.transport.data.IntegralRankResp;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.StringUtils;

public class EvaluateSummaryAdapter extends ContextListAdapter<IntegralRankResp.UserIntegral> {

    /**
     * Shared by all rows. It has to be set before rows are bound, because createView attaches it
     * only while it is non-null.
     */
    private View.OnClickListener itemClickListener;

    public EvaluateSummaryAdapter(Context ctx) {
        super(ctx);
    }

    public void setItemClickListener(View.OnClickListener itemClickListener){
       this.itemClickListener = itemClickListener;
    }

    @Override
    public View createView(int position, View convertView, ViewGroup parent) {
        EvaluateSummaryHolder holder = null;
        if (convertView == null) {
            holder = new EvaluateSummaryHolder();
            convertView = getInflater().inflate(R.layout.evaluate_summary_item, parent, false);
            holder.item = convertView.findViewById(R.id.item);
            holder.key = (TextView) convertView.findViewById(R.id.key);
            holder.value = (TextView) convertView.findViewById(R.id.value);
            holder.arrow = (ImageView)convertView.findViewById(R.id.arrow);
            holder.number = (TextView) convertView.findViewById(R.id.number);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            convertView.setTag(holder);
        } else {
            holder = (EvaluateSummaryHolder) convertView.getTag();
        }
        IntegralRankResp.UserIntegral scoreRank = getItem(position);
        holder.number.setText(StringUtils.nullToEmpty(String.valueOf(scoreRank.getRank())));
        holder.key.setText(StringUtils.nullToEmpty(scoreRank.getName()));
        holder.value.setText(StringUtils.nullToEmpty(scoreRank.getExtension()));
		ImageLoaderUtils.displayIcon(holder.icon,scoreRank.getAvatar());
        String isClick = scoreRank.getIsClick();
        // The isClick string is compared with the text form of Constants.EnableState.enabled, so
        // only an exact match shows the arrow; null hides it.
        if (String.valueOf(Constants.EnableState.enabled).equals(isClick)) {
            holder.arrow.setVisibility(View.VISIBLE);
        } else {
            holder.arrow.setVisibility(View.GONE);
        }

        // The tag is rewritten on every bind, so a recycled row reports its current entry and not
        // the one it first showed.
        if (itemClickListener != null) {
            holder.item.setTag(scoreRank);
            holder.item.setOnClickListener(itemClickListener);
        }
        return convertView;
    }

    /**
     * Cached child views of evaluate_summary_item; item is the clickable area that receives the
     * tag.
     */
    class EvaluateSummaryHolder {
        ImageView icon;

        TextView number;

        TextView key;

        TextView value;

        ImageView arrow;

        View item;
    }


}
