/*
 * Grid adapter for QuestionOption items. Each cell shows either the option's first media image or
 * its HTML content, plus a drag handle icon that changes to a right or wrong mark once results are
 * shown. The constructor records the screen size, and getView uses it on first inflation to split
 * the width (vertical) or the remaining height (horizontal) evenly across the option count.
 * setItems, setDisplayType and setShowResult only store state and do not notify the grid, so the
 * caller refreshes it.
 */
package cn.soldalix.groups.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.QuestionOption;
import cn.soldalix.groups.ui.view.MGWebView;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

public class DragGridAdapter extends BaseAdapter {
    private Context context;
    private List<QuestionOption> items;
    private boolean showResult = false;
    /**
     * Chooses both the cell layout (drag_ver_grid_item or drag_hor_grid_item) and which dimension
     * gets divided among the options.
     */
    private boolean vertical;
    private int screenWidth;
    private int screenHeight;
    /**
     * Only the value "2" switches cells to the image branch; null or any other value shows HTML
     * content.
     */
    private String displayType;

    public DragGridAdapter(Context context,  boolean isVertical) {
        this.context = context;
        vertical = isVertical;
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        // Read once here, so the sizes computed in getView do not follow later display changes.
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();
    }

    public void setShowResult(boolean showResult) {
        this.showResult = showResult;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        DragGridHolder gridHolder;
        Resources resources;

        if (view == null) {
            if (vertical) {
                view = LayoutInflater.from(context).inflate(R.layout.drag_ver_grid_item, viewGroup, false);
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.drag_hor_grid_item, viewGroup, false);
            }
            gridHolder = new DragGridHolder();
            gridHolder.icon = (ImageView) view.findViewById(R.id.icon);
            gridHolder.webView = (MGWebView) view.findViewById(R.id.webview);
            gridHolder.dragImage = (ImageView) view.findViewById(R.id.drag_list_item_image);
            view.setTag(gridHolder);

            // Sizing runs only when a view is inflated, so recycled views keep the size computed
            // from the item count at that moment.
            resources = context.getResources();
            if (vertical) {
                // Example: a 1080 px wide screen with 4 options gives 270 px per column. The icon
                // gets new layout params only when this differs from drop_grid_hor_width.
                int widthPerCol = screenWidth / getCount();
                int dimenWidth = resources.getDimensionPixelOffset(R.dimen.drop_grid_hor_width);
                if (widthPerCol != dimenWidth) {
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(widthPerCol,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    gridHolder.icon.setLayoutParams(lp);
                }
            } else {
                // Height left after the title bar, one spacing per option and a further 80 px,
                // split across the options. Example: a 1920 px screen with a 150 px title bar, 20
                // px spacing and 4 options gives (1920 - 150 - 80 - 80) / 4 = 402 px per row.
                int heightPerRow = (screenHeight - resources.getDimensionPixelOffset(R.dimen.title_bar_height)
                        - resources.getDimensionPixelOffset(R.dimen.drop_grid_spacing) * getCount()
                        - 80)
                        / getCount();
                int dimenHeight = resources.getDimensionPixelOffset(R.dimen.drop_grid_height);

                if (heightPerRow != dimenHeight) {
                    // -2 is WRAP_CONTENT for the width. The same params object, with weight 1, is
                    // given to both the icon and the web view.
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, heightPerRow);
                    lp.weight = 1;
                    gridHolder.icon.setLayoutParams(lp);
                    if (gridHolder.webView != null) {
                        gridHolder.webView.setLayoutParams(lp);
                    }
                }
            }

        } else {
            gridHolder = (DragGridHolder) view.getTag();
        }
        QuestionOption group = getItem(i);

        if ("2".equals(displayType)) { //图片
            if (gridHolder.webView != null) {
                gridHolder.webView.setVisibility(View.GONE);
            }

            List<Media> medias = group.getMedias();
            if (medias == null || medias.isEmpty()) {
                // Options without media still go through the loader, with a URL resolved from an
                // empty file id.
                ImageLoaderUtils.displayWithoutDefault(gridHolder.icon, ApiUrls.resolveFileUrl(""));
            } else {
                Media media = medias.get(0);
                ImageLoaderUtils.displayWithoutDefault(gridHolder.icon, ApiUrls.resolveFileUrl(media != null ? media.getFileId() : ""));
            }
            gridHolder.icon.setVisibility(View.VISIBLE);
        } else {
            gridHolder.icon.setVisibility(View.GONE);
            if (gridHolder.webView != null) {
                gridHolder.webView.setVisibility(View.VISIBLE);
            Utility.loadHtmlContentWithColor(gridHolder.webView, group.getContent(), Constants.PRAXIS_CLASS_PATH);
            }
        }
        // Outside result mode every cell shows the drag handle icon.
        if (!showResult) {
            gridHolder.dragImage.setImageResource(R.drawable.ic_drag);
        } else {
            // A null flag counts as disabled, so an option without a result is marked wrong.
            Integer isCorrent = group.getIsCorrent();
            if (isCorrent == null) {
                isCorrent = Constants.EnableState.disabled;
            }
            if (isCorrent.intValue() == Constants.EnableState.enabled.intValue()) {
                gridHolder.dragImage.setImageResource(R.drawable.ico_right);
            } else {
                gridHolder.dragImage.setImageResource(R.drawable.ico_wrong);
            }
        }

        return view;
    }

    class DragGridHolder {
        ImageView icon;
        ImageView dragImage;
        MGWebView webView;
    }

    public void   setDisplayType(String displayType) {
        this.displayType = displayType;
    }

    @Override
    public QuestionOption getItem(int i) {
        // Requires a list from setItems. When there is none, getCount returns 0, so the grid asks
        // for no items.
        return items.get(i);
    }

    public void setItems(List<QuestionOption> items) {
        this.items = items;
    }

    /**
     * Ids are simply the positions.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }
}
