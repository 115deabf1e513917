/*
 * Fills list rows from MemberItem values. createView reuses the recycled row or inflates
 * member_adapter_item, then writes the name and description, with null shown as empty, and hands
 * the avatar to ImageLoaderUtils.
 */
package common.view.adapter.member;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.adapter.ContextListAdapter;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.StringUtils;

/**
 * Rows of persons: avatar, name and a line that describes the person.
 */
public class MemberAdapter extends ContextListAdapter<MemberAdapter.MemberItem> {

    /**
     * What a row shows of a person.
     */
    public interface MemberItem {
        String getAvatar();

        String getName();

        /**
         * Shown on the row's second text line; null shows as empty.
         */
        String getDescription();
    }

    public MemberAdapter(Context context) {
        super(context);
    }

    @Override
    public View createView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Only a missing row is inflated. A reused row gets every field rewritten below, so
        // nothing stale from an earlier person stays.
        if (view == null) {
            view = getInflater().inflate(R.layout.member_adapter_item, parent, false);
        }
        MemberItem item = getItem(position);
        ((TextView) view.findViewById(R.id.name)).setText(StringUtils.nullToEmpty(item.getName()));
        ((TextView) view.findViewById(R.id.description)).setText(StringUtils.nullToEmpty(item.getDescription()));
        // The avatar value is passed as it is, null included.
        ImageLoaderUtils.displayAvatar((ImageView) view.findViewById(R.id.icon), item.getAvatar());
        return view;
    }
}
