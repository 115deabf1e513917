/*
 * Shows a list of rating items and lets the user rate each one with a widget chosen by ratingType,
 * then sends each change as a RatingResp through RatingRequestSender. The widgets are an inline
 * star bar, an inline level bar (or a levels dialog), an integer score picker, a child-selection
 * dialog for "self", and a subclass hook for "point". onCreate reads the arguments, onViewCreated
 * wires the list, picker and footer rows, and onActivityCreated normalizes ratingType and enables
 * item clicks. Every input path first sets currentItem, score and clearRating. It then calls
 * submitRating, which builds the request from those shared fields, so they must be set before that
 * call. Subclasses supply the rows through setItems and provide titles, the remark screens and the
 * point handling.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.RatingRequestSender;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.RatingItem;
import cn.soldalix.groups.logic.transport.data.RatingItem.RatingDetail;
import cn.soldalix.groups.logic.transport.data.RatingResp;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.SectionListAdapter;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.RatingChildsBar;
import cn.soldalix.groups.ui.view.RatingLevelsBar;
import cn.soldalix.groups.ui.view.picker.ClassRatingScorePicker;
import cn.soldalix.groups.ui.view.picker.PickerBase;
import cn.soldalix.groups.utils.BackPressListener;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 评分管理
 */
public abstract class ClassRatingBaseFragment extends BaseFragment2 implements PickerBase.PickerEventListener,
        View.OnClickListener, BackPressListener, AdapterView.OnItemClickListener,
        RatingBar.OnRatingBarChangeListener, RatingLevelsBar.LevelSelectCallback {

    /**
     * Created on the first submission from the application context and reused for every later
     * request.
     */
    private RatingRequestSender submitter;
    /**
     * Comes from the "group_number" argument. It is the group id for self ratings, and for other
     * ratings whenever categoryId is absent.
     */
    protected String groupNumber;

    /**
     * When non-null, fillRequest takes the type id, name and parent from these arguments instead
     * of from the tapped item, so it must be numeric text.
     */
    protected String categoryId;
    protected String categoryName;
    protected String parentId;
    /**
     * Decides which widget each row shows and how the score is validated. onActivityCreated
     * reduces "self:..." and "point:..." to "self" and "point"; "star", "score" and "rank" are
     * matched exactly, and any other value gets the level widgets.
     */
    protected String ratingType;
    /**
     * Number of stars for the star bar. It is 5 when the argument is present but empty or not an
     * integer, and 0 when it is absent, in which case the adapter falls back to 5.
     */
    protected int ratingNumber;
    /**
     * Set only for "self:" types: true unless extension_json is exactly "1". It controls whether
     * the children dialog allows several picks and whether a stored ratingJson is split on commas.
     */
    protected boolean multiSelect;

    protected ListView listView;
    private String extensionJson;
    /**
     * The add-remark row inside the list footer; it is hidden for the point type.
     */
    protected View remarkView;

    // 计分器
    protected ClassRatingScorePicker scorePicker;
    // 子项合集选择器
    protected TextView childsTitle;
    protected RatingChildsBar childsBar;
    protected Dialog childsDialog;
    // 评分选择器
    private TextView levelsTitle;
    protected RatingLevelsBar levelsBar;
    private Dialog levelsDialog;
    /**
     * When true, the request carries isDelete "1" and no score. It is reassigned only by
     * onRatingChanged (star bar set to zero) and onLevelSelected (the same level picked again), so
     * other submission paths reuse whatever value those left.
     */
    private boolean clearRating;

    protected RatingItemAdapter adapter;

    // 当前评分
    protected float score;
    /**
     * Item the next submission refers to; it is set by a list tap, a star bar change or a level
     * selection.
     */
    protected RatingItem currentItem;

    /**
     * The picker may still be null if a click arrives before onViewCreated has run, hence the
     * check.
     */
    private void hidePicker() {
        if (scorePicker != null) {
            scorePicker.hide();
        }
    }

    /**
     * 设置评分
     *
     * @param gr 评分请求
     * @return 参数错误
     */
    private boolean fillRequest(RatingResp gr) {
        // Returns true when the score is not valid for the rating type. "score" accepts zero and
        // up, the level type needs more than zero unless it is being cleared, and "star", "point" and "rank" pass any value
        // through.
        float score;
        if ("star".equals(ratingType)) {
            score = this.score;
        } else if ("score".equals(ratingType)) {
            if (this.score >= 0) {
                score = this.score;
            } else {
                return true;
            }
        } else if ("point".equals(ratingType)) {
            score = this.score;
        } else if ("rank".equals(ratingType)) {
            score = this.score;
        } else {
            if (clearRating || this.score > 0f) {
                score = this.score;
            } else {
                return true;
            }
        }

        // The identity comes from one of two sources. With a categoryId the arguments give the
        // type id, name and parent, and the item gives the group. Otherwise the item gives id,
        // name and parent, and groupNumber gives the group. Long.valueOf throws
        // NumberFormatException when the id or parent text is not numeric.
        RatingItem currentItem = this.currentItem;
        RatingItem r = new RatingItem();
        Long typeId;
        String type;
        String parentId;
        String groupId;
        if (categoryId != null) {
            typeId = Long.valueOf(categoryId);
            type = categoryName;
            parentId = this.parentId;
            groupId = currentItem.getGroupId();
        } else {
            typeId = currentItem.id;
            type = currentItem.getName();
            parentId = String.valueOf(currentItem.getParentId());
            groupId = groupNumber;
        }
        r.setTypeId(typeId);
        r.setType(type);
        r.setGroupId(groupId);
        r.parentId = Long.valueOf(parentId);
        r.method = ratingType; // Method
        r.userId = getCurrentUserId();
        // Clearing marks the rating for deletion and leaves the score unset, so a cleared star bar
        // sends no zero score.
        if (clearRating) {
            r.isDelete = "1";
        } else {
            r.setScore(Float.valueOf(score));
        }
        // Attaching the item and returning false tells submitRating that validation passed and the
        // request can be sent.
        gr.groupRating = r;
        return false;
    }

    /**
     * The dialog is built once and reused. Title and rating are refreshed from currentItem on
     * every call, so currentItem must already be set. Its ok button dismisses the dialog and then
     * forwards the view to onClick, where the R.id.ok id triggers submitRating.
     */
    private synchronized void showLevelsDialog() {
        if (levelsDialog == null) {
            levelsDialog = new Dialog(getActivity(), R.style.dialog);
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View v = inflater.inflate(R.layout.rating_rank_dialog, null);
            levelsTitle = (TextView) v.findViewById(R.id.title);
            levelsBar = (RatingLevelsBar) v.findViewById(R.id.levels);
            v.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (levelsDialog != null && levelsDialog.isShowing()) {
                        levelsDialog.dismiss();
                    }
                }
            });
            v.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (levelsDialog != null && levelsDialog.isShowing()) {
                        levelsDialog.dismiss();
                    }
                    ClassRatingBaseFragment.this.onClick(v);
                }
            });

            levelsDialog.setContentView(v);
        }

        levelsTitle.setText(StringUtils.nullToEmpty(getItemTitle(currentItem)));
        levelsBar.setRating(currentItem.getScoreValue());
        levelsDialog.show();
    }

    /**
     * 显示积分
     *
     * @param position 当前位置
     */
    protected synchronized void showScorePicker(final int position) {

        // Requires currentItem to be set and its rule to hold a max score; the picker range is 0
        // up to that maximum.
        scorePicker.setTitleText(StringUtils.nullToEmpty(getItemTitle(currentItem)));

        int end = getMaxScore();
        scorePicker.setEnd(end);

        // Stored scores are truncated to an int and clamped into range. With a maximum of 10, a
        // stored 12.7 becomes 12 and then 10, a stored -3 becomes 0, and an item with no score
        // opens at 10.
        Float scoreValue = currentItem.getScoreValue();
        if (scoreValue != null) {
            int score = scoreValue.intValue();
            if (score > end) {
                score = end;
            } else if (score < 0) {
                score = 0;
            }
            scorePicker.setScore(score);
        } else {
            scorePicker.setScore(end);
        }
        scorePicker.show();

        // After 50 ms, if the tapped row is at or below the last visible one, the list scrolls so
        // that row's top sits one first-row height above the list bottom. This keeps the row on
        // screen next to the picker. isAdded skips the scroll once the fragment is detached.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded() && position >= listView.getLastVisiblePosition()) {
                    listView.setSelectionFromTop(position,
                            listView.getMeasuredHeight() - listView.getChildAt(0).getMeasuredHeight());
                }
            }
        }, 50L);
    }

    @Override
    public boolean onBackPressed() {
        // Back is consumed only to close an open picker; otherwise it is left to the caller.
        if (scorePicker.isShowing()) {
            scorePicker.hide();
            return true;
        }
        return false;
    }

    /**
     * 获取计分器最高分数
     */
    protected Integer getMaxScore() {
        // Reads the maximum from the current item's rule; subclasses can override it. The caller
        // unboxes the result into an int, so a null maximum throws NullPointerException there.
        return currentItem.rule.maxScore;
    }

    /**
     * 显示子项合集选择器
     */
    protected synchronized void showChildsDialog() {
        // An item without children opens no dialog at all.
        List<CategoryResp.Category> timelines = currentItem.getChilds();
        if (Utility.isCollectionEmpty(timelines)) {
            return;
        }

        // Because the dialog is created once, multiSelect is applied to the bar only on the first
        // show.
        if (childsDialog == null) {
            childsDialog = new Dialog(getActivity(), R.style.dialog);
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View v = inflater.inflate(R.layout.rating_childs_dialog, null);
            childsTitle = (TextView) v.findViewById(R.id.title);
            childsBar = (RatingChildsBar) v.findViewById(R.id.childs);
            // 多选
            childsBar.setMultiSelect(multiSelect);

            v.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (childsDialog != null && childsDialog.isShowing()) {
                        childsDialog.dismiss();
                    }
                }
            });
            v.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (childsDialog != null && childsDialog.isShowing()) {
                        childsDialog.dismiss();
                    }
                    ClassRatingBaseFragment.this.onClick(v);
                }
            });

            childsDialog.setContentView(v);
        }

        childsTitle.setText(StringUtils.nullToEmpty(getItemTitle(currentItem)));

        // The children are copied into new Category objects, so toggling selections in the dialog
        // leaves the item's own list untouched. Cancel therefore discards the changes, and ok
        // submits what fillSelfRating reads back from childsBar.
        List<CategoryResp.Category> childs = new ArrayList<CategoryResp.Category>(timelines.size());
        CategoryResp.Category category;
        for (CategoryResp.Category c : timelines) {
            category = new CategoryResp.Category();
            category.setId(c.getId());
            category.setName(c.getName());
            category.setIsSelect(c.getIsSelect());
            category.setExtension(c.getExtension());
            childs.add(category);
        }
        childsBar.setChilds(childs);

        childsDialog.show();
    }

    /**
     * 提交评分
     *
     * @return true 数据校验通过, 否则校验失败
     */
    protected boolean submitRating() {
        // Self ratings always pass, since an empty selection becomes a delete. Other types can
        // fail fillRequest and return false before any loading indicator or network call.
        RatingResp gr = new RatingResp();
        if ("self".equals(ratingType)) {
            fillSelfRating(gr);
        } else {
            if (fillRequest(gr)) {
                return false;
            }
        }
        // The handler is initialized before the loading dialog is shown and the request is sent.
        // The result comes back through a WeakRefResponseListener wrapping this fragment.
        initHandler();
        showLoadingRes(R.string.submitting_data, false);

        if (submitter == null) {
            submitter = new RatingRequestSender(getActivity().getApplicationContext());
        }
        submitter.sendRating(gr, 0, new WeakRefResponseListener(this));
        return true;
    }

    @Override
    public void onConfirm() {
        // Submits only while an item is chosen and the picker is open, taking the picker's integer
        // value as the score. The picker is hidden either way.
        if (currentItem != null && scorePicker.isShowing()) {
            score = scorePicker.getScore();
            submitRating();
        }
        scorePicker.hide();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Prefixed types are normalized here, after onCreate has read extension_json, which
        // decides multiSelect for "self:".
        if (ratingType != null) {
            if (ratingType.startsWith("self:")) {
                multiSelect = !"1".equals(extensionJson); // 多选
                ratingType = "self";
            } else if (ratingType.startsWith("point:")) {
                ratingType = "point";
            }
        }
        // Only these types react to row taps. Star and level rows take input through their own
        // bars and listeners.
        if ("self".equals(ratingType) || "score".equals(ratingType)
                || "point".equals(ratingType)) {
            listView.setOnItemClickListener(this);
        }
        // The point type hides the add-remark row. Every other type shows it with its label, top
        // margin and divider-less background.
        if ("point".equals(ratingType)) {
            remarkView.setVisibility(View.GONE);
        } else {
            remarkView.setVisibility(View.VISIBLE);
            remarkView.setOnClickListener(this);
            TextView keyView = (TextView) remarkView.findViewById(R.id.key);
            keyView.setText(R.string.class_rating_add_remark);
            ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) remarkView.getLayoutParams();
            mp.topMargin = getResources().getDimensionPixelOffset(R.dimen.pref_item_margin_v);
            UIAction.setItemBackground(remarkView, R.drawable.bg_pref_item_divider_none);
        }
    }

    @Override
    public void onCancel() {
        scorePicker.hide();
    }

    @Override
    public void onClick(View v) {
        // One handler serves the title back button, the two footer rows and the ok buttons of both
        // dialogs. The picker is hidden before a remark screen opens.
        int id = v.getId();
        if (id == R.id.title_left_img_btn) {
            finishSelf();
        } else if (id == R.id.ok) {
            submitRating();
        } else if (id == R.id.add_remark) {
            hidePicker();
            onAddRemark();
        } else if (id == R.id.view_remarks) {
            hidePicker();
            onViewRemarks();
        }
    }

    protected abstract void onAddRemark();

    protected abstract void onViewRemarks();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must not be null here; every value is read as a String, including
        // ratingNumber.
        Bundle args = getArguments();
        groupNumber = args.getString("group_number");
        categoryId = args.getString("category_id");
        categoryName = args.getString("category_name");
        parentId = args.getString("parent_id");
        extensionJson = args.getString("extension_json");
        if (args.containsKey("ratingNumber")) {
            String number = args.getString("ratingNumber");
            if (StringUtils.isEmpty(number)) {
                // A present but empty "ratingNumber" becomes 5, and unparseable text also falls
                // back to 5; "7" gives 7 stars.
                ratingNumber = 5;
            } else {
                try {
                    ratingNumber = Integer.parseInt(number);
                } catch (NumberFormatException e) {
                    ratingNumber = 5;
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialogs are dismissed with the view but kept, so they are reused if the view is
        // created again.
        if (childsDialog != null && childsDialog.isShowing()) {
            childsDialog.dismiss();
        }
        if (levelsDialog != null && levelsDialog.isShowing()) {
            levelsDialog.dismiss();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent instanceof ListView) {
            // Taps on header rows are ignored, since their adjusted index is negative; the footer
            // was added as not selectable.
            int index = position - ((ListView) parent).getHeaderViewsCount();
            if (index < 0) {
                return;
            }
        }

        // The tapped row becomes currentItem before any widget opens, because every widget and
        // submission reads it.
        currentItem = (RatingItem) parent.getItemAtPosition(position);
        if (currentItem == null) {
            return;
        }
        if ("self".equals(ratingType)) {
            showChildsDialog();
        } else if ("score".equals(ratingType)) {
            showScorePicker(position);
        } else if ("point".equals(ratingType)) {
            hidePicker();
            onPointItemSelected(currentItem);
        } else {
            showLevelsDialog();
        }
    }

    protected abstract void onPointItemSelected(RatingItem item);

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // Only user changes submit. setRating calls made while binding rows also fire this
        // listener and must be ignored.
        if (fromUser) {
            // The tag is the RatingItem bound to this bar in createView, so the row's own item is
            // rated rather than the last tapped one.
            RatingItem currentItem = (RatingItem) ratingBar.getTag();
            if (currentItem == null) {
                return;
            }
            this.currentItem = currentItem;
            score = rating;

            // Dragging the star bar to zero clears the rating instead of sending a zero score.
            if (0f == rating) {
                clearRating = true;
            } else {
                clearRating = false;
            }
            submitRating();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(R.id.list);
        scorePicker = (ClassRatingScorePicker) view.findViewById(R.id.score_picker);
        scorePicker.setStart(0);
        scorePicker.setPickerEventListener(this);

        // The footer is moved from the layout into the list footer. ListView children need
        // AbsListView.LayoutParams, and passing false keeps the footer from being selectable.
        View footerView = view.findViewById(R.id.footer);
        ViewGroup parentView = (ViewGroup) footerView.getParent();
        parentView.removeView(footerView);
        AbsListView.LayoutParams flp = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        footerView.setLayoutParams(flp);
        listView.addFooterView(footerView, null, false);
        UIAction.initListView(listView);

        // Only the view-remarks listener is set here; the add-remark row is configured in
        // onActivityCreated because it depends on ratingType.
        remarkView = footerView.findViewById(R.id.add_remark);
        View v = footerView.findViewById(R.id.view_remarks);
        v.setOnClickListener(this);
        TextView keyView = (TextView) v.findViewById(R.id.key);
        keyView.setText(R.string.class_rating_view_remarks);

        ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        mp.topMargin = getResources().getDimensionPixelOffset(R.dimen.pref_item_margin_v);
        UIAction.setItemBackground(v, R.drawable.bg_pref_item_divider_none);
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.class_rating, container, false);
    }

    /**
     * 填充自评数据
     **/
    protected void fillSelfRating(RatingResp gr) {
        // Builds a self rating from the dialog's selection. Example: children 3 (extension "2",
        // selected), 5 (extension "4", selected) and 7 (not selected) give ratingJson "3,5" and a
        // score of 6. Requires currentItem and childsBar, so the children dialog must have been
        // shown.
        RatingItem r = new RatingItem();
        gr.groupRating = r;

        RatingItem item = currentItem;
        r.setType(item.getName());
        r.setTypeId(item.id);
        r.setGroupId(groupNumber);
        r.userId = getCurrentUserId();
        r.parentId = item.getParentId();
        r.method = ratingType; // Method

        List<CategoryResp.Category> childs = childsBar.getChilds();
        StringBuilder json = new StringBuilder();
        BigDecimal score = new BigDecimal(0);

        // Children without an id are skipped. Each selected child's extension must parse as an
        // integer, or Integer.parseInt throws NumberFormatException.
        for (CategoryResp.Category c : childs) {
            Long id = c.getId();
            if (id == null) {
                continue;
            }
            Integer isSelect = c.getIsSelect();
            if (isSelect != null && 1 == isSelect) {
                json.append(id).append(",");
                score = score.add(new BigDecimal(Integer.parseInt(c.getExtension())));
            }
        }
        // No selected child means the existing self rating is deleted.
        if (json.length() < 1) {
            r.isDelete = "1";
        } else {
            r.setScore(score.floatValue());
            // Drops the trailing comma left by the loop.
            r.ratingJson = json.deleteCharAt(json.length() - 1).toString();
        }
    }

    protected abstract String getItemTitle(RatingItem item);

    /**
     * The adapter is created on the first call with the ratingType and ratingNumber values at that
     * moment. The star listener is attached only for "star". Later calls just swap the items and
     * refresh the list.
     */
    protected void setItems(List items) {
        if (adapter == null) {
            adapter = new RatingItemAdapter(getActivity(), ratingType, ratingNumber);
            adapter.setLevelsCallback(this);
            if ("star".equals(ratingType)) {
                adapter.setRatingChangeListener(this);
            }
            adapter.setItems(items);
            listView.setAdapter(adapter);
        } else {
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLevelSelected(RatingLevelsBar levelsBar, int index, float score) {
        // The tag is the row's RatingItem set in createView.
        RatingItem currentItem = (RatingItem) levelsBar.getTag();
        if (currentItem == null) {
            return;
        }
        this.currentItem = currentItem;
        // 再次选择已有评分时清除评分
        RatingDetail r = currentItem.rating;
        // Picking the level that matches the stored score clears the rating; any other level
        // submits that level's score. With a stored 3, tapping 3 clears and tapping 4 sends 4.
        if (r != null && (r == null || r.score.floatValue() == score)) {
            clearRating = true;
        } else {
            this.score = score;
            clearRating = false;
        }
        submitRating();
    }

    /**
     * 获取选择的子项
     *
     * @param r 评分对象
     * @return 选择的子项
     */
    protected List<CategoryResp.Category> getSelectedChilds(RatingItem r) {
        // Returns null when there is no rating, no ratingJson or no children. It returns an empty
        // list when no stored id matches a child.
        RatingDetail rating = r.rating;
        if (rating == null || StringUtils.isEmpty(rating.ratingJson)) {
            return null;
        }
        String[] array;
        String json = rating.ratingJson;
        // Multi-select ratings hold comma-separated ids, so "3,5" becomes ["3","5"]. Single-select
        // treats the whole text as one id.
        if (multiSelect) {
            array = json.split(",");
        } else {
            array = new String[]{json};
        }

        List<CategoryResp.Category> childs = r.getChilds();
        List<CategoryResp.Category> selectedChilds = new ArrayList<CategoryResp.Category>();
        if (Utility.isCollectionNotEmpty(childs)) {
            for (String v : array) {
                // Matches are returned in the order of the stored ids, and a repeated id is added
                // twice. Matching children of the item itself are marked selected, so a later
                // children dialog copies them as preselected.
                for (CategoryResp.Category c : childs) {
                    if (v.equals(String.valueOf(c.getId()))) {
                        c.setIsSelect(1);
                        selectedChilds.add(c);
                    }
                }
            }
            return selectedChilds;
        }
        return null;
    }

    /**
     * Inner class so it can use the fragment's getItemTitle, getSelectedChilds and getString.
     * Category entries render as section headers; all other entries are RatingItem rows, drawn
     * according to ratingType.
     */
    public class RatingItemAdapter extends SectionListAdapter {

        private LayoutInflater inflater;
        private RatingLevelsBar.LevelSelectCallback levelsCallback;
        private OnRatingBarChangeListener ratingChangeListener;
        private String ratingType;
        /**
         * A value of zero or less is replaced by 5 when the star bar is configured.
         */
        private int maxStars;
        private Context context;

        public RatingItemAdapter(Context context, String ratingType, int maxStars) {
            this.context = context;
            this.ratingType = ratingType;
            this.inflater = LayoutInflater.from(context);
            this.maxStars = maxStars;
        }

        public void setRatingChangeListener(OnRatingBarChangeListener listener) {
            this.ratingChangeListener = listener;
        }

        @Override
        public int getItemViewType(int position) {
            Object o = getItem(position);
            // Type 0 marks a section header and type 1 a rating row; createView branches on this
            // value.
            return o instanceof CategoryResp.Category ? 0 : 1;
        }

        public void setLevelsCallback(RatingLevelsBar.LevelSelectCallback levelsCallback) {
            this.levelsCallback = levelsCallback;
        }

        @Override
        public View createView(int position, View convertView, ViewGroup parent, int type) {
            if (type != 0) {
                ViewHolder viewHolder;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_rating_bar, parent, false);
                    viewHolder = new ViewHolder();
                    convertView.setTag(viewHolder);
                    viewHolder.keyView = (TextView) convertView.findViewById(R.id.key);
                    viewHolder.valueView = (TextView) convertView.findViewById(R.id.value);
                    viewHolder.ratingBar = (RatingBar) convertView.findViewById(R.id.rating_bar);
                    viewHolder.levelsBar = (RatingLevelsBar) convertView.findViewById(R.id.levels);
                    viewHolder.arrowView = (ImageView) convertView.findViewById(R.id.arrow);
                    viewHolder.childsBar = (RatingChildsBar) convertView.findViewById(R.id.childs);
                    viewHolder.childsBar.setItemLayoutResId(R.layout.rating_childs_bar_display_item);
                    viewHolder.childsBar.setShowOnlySelected(true);
                    viewHolder.childsBar.setItemClickable(false);
                    viewHolder.scoreView = (TextView) convertView.findViewById(R.id.score);
                    // 设置星级评分监听
                    if ("star".equals(ratingType)) {
                        viewHolder.ratingBar.setOnRatingBarChangeListener(ratingChangeListener);
                        int maxStars = this.maxStars;
                        if (maxStars <= 0) {
                            maxStars = 5;
                        }
                        viewHolder.ratingBar.setNumStars(maxStars);
                    }
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }

                RatingItem r = (RatingItem) getItem(position);
                // A null entry leaves the recycled row as it was.
                if (r == null) {
                    return convertView;
                }

                viewHolder.keyView.setText(StringUtils.nullToEmpty(getItemTitle(r)));
                // 是否有人评分
                RatingDetail rating = r.rating;
                // A stored rating shows the rater's name and date. An unparseable createTime
                // leaves the date empty rather than failing.
                boolean hasRating = rating != null;
                if (hasRating) {
                    String name = rating.name;
                    Date time = DateUtils.parseDate(context, rating.createTime);
                    String date = null;
                    if (time != null) {
                        date = DateUtils.formatDate(context, time);
                    }
                    viewHolder.valueView.setVisibility(View.VISIBLE);
                    viewHolder.valueView.setText(getString(R.string.rating_person_fmt,
                            StringUtils.nullToEmpty(name), StringUtils.nullToEmpty(date)));
                } else {
                    viewHolder.valueView.setVisibility(View.GONE);
                }

                if ("star".equals(ratingType)) { // 设置为星级评价
                    viewHolder.ratingBar.setVisibility(View.VISIBLE);
                    float v = 0;
                    if (hasRating) {
                        v = rating.getScoreValue();
                    }
                    // Clamps the stored score to the star count; with 5 stars, a stored 7 shows as
                    // 5.
                    v = v > viewHolder.ratingBar.getNumStars() ? viewHolder.ratingBar.getNumStars() : v;
                    viewHolder.ratingBar.setRating(v);
                    // Links the bar to its item so onRatingChanged knows which row changed.
                    viewHolder.ratingBar.setTag(r);

                    viewHolder.childsBar.setVisibility(View.GONE);
                    viewHolder.levelsBar.setVisibility(View.GONE);
                    viewHolder.scoreView.setVisibility(View.GONE);
                    viewHolder.arrowView.setVisibility(View.GONE);
                } else if ("self".equals(ratingType)) { // 设置为自评
                    viewHolder.childsBar.setVisibility(View.VISIBLE);
                    List<CategoryResp.Category> selectedChilds = getSelectedChilds(r);
                    if (Utility.isCollectionNotEmpty(selectedChilds)) {
                        viewHolder.childsBar.setChilds(selectedChilds);
                    } else {
                        viewHolder.childsBar.setVisibility(View.GONE);
                    }

                    viewHolder.ratingBar.setVisibility(View.GONE);
                    viewHolder.levelsBar.setVisibility(View.GONE);
                    viewHolder.scoreView.setVisibility(View.GONE);

                    // The arrow appears when the children bar shows nothing at its first position,
                    // that is, when there is no selection to display.
                    if (viewHolder.childsBar.getChildCount() < 1 || viewHolder.childsBar.getChildAt(0).getVisibility() != View.VISIBLE) {
                        viewHolder.arrowView.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.arrowView.setVisibility(View.GONE);
                    }
                } else if ("score".equals(ratingType)) { // 设置为积分评价
                    viewHolder.ratingBar.setVisibility(View.GONE);
                    viewHolder.childsBar.setVisibility(View.GONE);
                    viewHolder.levelsBar.setVisibility(View.GONE);
                    viewHolder.scoreView.setVisibility(View.VISIBLE);
                    viewHolder.arrowView.setVisibility(View.VISIBLE);
                    if (hasRating) {
                        Float score = rating.getScoreValue();
                        viewHolder.scoreView.setText(context.getString(R.string.ratting_score_fmt, score));
                    } else {
                        viewHolder.scoreView.setText(R.string.class_rating_point_add);
                    }
                } else if ("point".equals(ratingType)) { // 设置为点评
                    viewHolder.ratingBar.setVisibility(View.GONE);
                    viewHolder.childsBar.setVisibility(View.GONE);
                    viewHolder.levelsBar.setVisibility(View.GONE);
                    viewHolder.scoreView.setVisibility(View.VISIBLE);
                    viewHolder.arrowView.setVisibility(View.VISIBLE);
                    if (hasRating) {
                        Float score = rating.getScoreValue();
                        viewHolder.scoreView.setText(context.getString(R.string.ratting_score_fmt, score));
                    } else {
                        viewHolder.scoreView.setText(R.string.class_rating_point_add);
                    }
                } else { // 设置为默认评价
                    // The inline level bar reports taps to the fragment through the callback, and
                    // its tag identifies the row.
                    viewHolder.levelsBar.setVisibility(View.VISIBLE);
                    viewHolder.levelsBar.setCallback(levelsCallback);
                    viewHolder.arrowView.setVisibility(View.GONE);
                    float v = 0;
                    if (hasRating) {
                        v = rating.getScoreValue();
                    }
                    viewHolder.levelsBar.setRating(v);
                    viewHolder.levelsBar.setTag(r);

                    viewHolder.ratingBar.setVisibility(View.GONE);
                    viewHolder.childsBar.setVisibility(View.GONE);
                    viewHolder.scoreView.setVisibility(View.GONE);
                }

                return convertView;
            } else {
                if (convertView == null) {
                    // Section rows are reused as is, and only the title text is rebound.
                    convertView = inflater.inflate(R.layout.list_section_item, parent, false);
                }

                CategoryResp.Category category = (CategoryResp.Category) getItem(position);

                TextView titleView = (TextView) convertView.findViewById(R.id.section_title);
                titleView.setText(category != null ? StringUtils.nullToEmpty(category.getName()) : "");

                return convertView;

            }
        }

        @Override
        protected int getItemBackground(int position, boolean isSection) {
            // The last row uses the divider-less background so the list does not end with a
            // divider; the other rows take the base adapter's choice.
            return position == (getCount() - 1) ? R.drawable.bg_pref_item_divider_none : super.getItemBackground(position, isSection);
        }

        /**
         * Caches the row's subviews so recycled rows skip findViewById on every bind.
         */
        class ViewHolder {
            TextView keyView;
            TextView valueView;
            RatingBar ratingBar;
            RatingLevelsBar levelsBar;
            ImageView arrowView;
            RatingChildsBar childsBar;
            TextView scoreView;
        }
    }
}
