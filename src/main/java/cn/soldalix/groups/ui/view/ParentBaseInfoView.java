/*
 * Lists one row per related child (avatar, name, growth record label) and opens that child's
 * growth portfolio web page when a row is tapped. bindRelations rebuilds the rows from a list and
 * keeps the fragment. onClick reads the tapped row's tag and starts the page from that fragment.
 * An empty list hides the view.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

/**
 * 成长册
 * <p>
 * The growth record rows of the me page (AboutMeFragment): one row a related child, with the
 * child's avatar and name; tapping a row opens the child's growth portfolio page, as the person
 * card does. With no relations the view is hidden.
 */
public class ParentBaseInfoView extends LinearLayout implements View.OnClickListener {

    /**
     * Set by each bindRelations; onClick does nothing until it is set.
     */
    private BaseFragment hostFragment;

    public ParentBaseInfoView(Context context) {
        this(context, null);
    }

    public ParentBaseInfoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void bindRelations(BaseFragment fragment, List<GroupRelationInfo> relations) {
        hostFragment = fragment;
        // Old rows go first, so binding again does not add duplicates.
        removeAllViews();
        if (Utility.isCollectionEmpty(relations)) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (GroupRelationInfo info : relations) {
            // Inflated unattached and added below, so each row keeps its own layout params.
            View row = inflater.inflate(R.layout.pref_item_img_key_a, this, false);
            ImageView icon = (ImageView) row.findViewById(R.id.icon);
            ImageLoaderUtils.displayAvatarImage(icon, info.getAvatar());
            ((TextView) row.findViewById(R.id.key)).setText(StringUtils.nullToEmpty(info.getName()));
            ((TextView) row.findViewById(R.id.value)).setText(R.string.grow_record_title);
            // The relation rides on the row and is read back in onClick.
            row.setTag(info);
            row.setOnClickListener(this);
            addView(row);
        }
    }

    @Override
    public void onClick(View v) {
        GroupRelationInfo info = (GroupRelationInfo) v.getTag();
        if (info == null || hostFragment == null) {
            return;
        }
        StringBuilder url = new StringBuilder(ApiUrls.buildApiUrl(ApiUrls.growthPortfolioPath));
        if (!StringUtils.isEmpty(info.getUserId())) {
            // The query is added only when there is a user id: id "12" gives the path followed by
            // "?studentId=12".
            url.append("?studentId=").append(info.getUserId());
        }
        Intent intent = ViewWebPage.createIntent(getContext(), StringUtils.nullToEmpty(info.getName()), url.toString());
        ViewWebPage.setContactId(intent, info.getUserId());
        ViewWebPage.setYearBook(intent, true);
        // Started from the fragment rather than the context.
        hostFragment.startActivity(intent);
    }
}
