/*
 * Shows an organization's apps as a matrix of section rows and app cells, picking the layout by
 * item type 0 or 1. Section rows show the category name. App cells show the name and an icon,
 * drawn from bundled resources for AppEntry items and fetched through the shared AppImageLoader
 * for other records. Taps on a view with id window are forwarded to the ViewClickListener when one
 * is set.
 */
package cn.soldalix.architecture.comm.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentQueries.GroupAppRecord;
import cn.soldalix.groups.logic.model.AppEntry;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.view.AppImageLoader;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.StateDrawableFactory;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;

import java.util.List;

/**
 * <p>自定义Adapter</p>
 * <p>组织模块里面的APP矩阵显示列表用到的数据适配</p>
 * */
public class AppMatrixViewAdapter extends BaseMultiItemQuickAdapter<GroupAppRecord, BaseRVHolderWrapper>
        implements View.OnClickListener {

    private Context context;

    /**
     * Obtained for the context in each constructor and reused for every remote icon.
     */
    private final AppImageLoader imageLoader;

    private ViewClickListener clickListener;

    /**
     * Only stored and returned; binding does not read it.
     */
    private String label;

    private String groupNumber;

    public interface  ViewClickListener {
         void onWindowClick(View view);
    }

    public String getLabel() {
        return label;
    }

    public AppMatrixViewAdapter(Context context, List<GroupAppRecord> data) {
        super(data);
        this.context = context;
        imageLoader = AppImageLoader.getInstance(context);
        // Type 0 maps to the section layout and type 1 to the app cell; the second constructor
        // lets the caller choose both layouts.
        addItemType(0, R.layout.list_section_item_with_text);
        addItemType(1, R.layout.app_matrix_view_org_item);
    }

    @Override
    protected void convert(BaseRVHolderWrapper helper, GroupAppRecord item) {
       int type = helper.getItemViewType();
       switch (type) {
           case 0:
               helper.setText(R.id.section_title, item.getAppCategoryName());
               break;
           // Any type other than 0 is bound as an app cell.
           default:
               helper.setText(R.id.name, item.getName());
               ImageView icon = helper.getView(R.id.icon);
               String mIcon = item.getMsgIconNormal();
               if(item instanceof AppEntry) {
                   AppEntry entry = (AppEntry) item;
                   int resId = entry.getPressedIconResId();
                   // A non-zero pressed icon builds a state drawable that swaps the normal and
                   // pressed images. Zero means there is no pressed image, so the plain icon is
                   // loaded.
                   if (resId != 0) {
                       icon.setImageDrawable(StateDrawableFactory.createPressedStateDrawable(context, entry.getIconResId(), entry.getPressedIconResId()));
                   } else {
                       ImageLoader.loadResourceId(context, entry.getIconResId(), icon);
                   }
               } else {
                   // Both branches pass the normal icon for both image arguments, so the selected
                   // state does not change what is shown.
                   String iArrayIcon = item.getMsgIconNormal();
                   if (icon.isSelected()) {
                       imageLoader.displayImage(icon, mIcon, iArrayIcon);
                   } else {
                       imageLoader.displayImage(icon, mIcon, iArrayIcon);
                   }
               }
               break;
       }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the window view is forwarded; other ids are ignored.
            case R.id.window :
               if ( clickListener != null) clickListener.onWindowClick(v);
               break;
        }
    }



    /**
     * 自定义布局的情况下
     */
    public AppMatrixViewAdapter(Context context, List<GroupAppRecord> data, int sectionResId, int itemLayoutResId) {
        super(data);
        this.context = context;
        imageLoader = AppImageLoader.getInstance(context);
        addItemType(0, sectionResId);
        addItemType(1, itemLayoutResId);
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * The group whose apps the list holds; the page rebuilds the list only when it changes.
     */
    public String getGroupNumber() {
        return groupNumber;
    }

    public void setGroupNumber(String groupNumber) {
        this.groupNumber = groupNumber;
    }


    public void setClickListener(ViewClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
