/*
 * Abstract list screen for rating one category in one of several modes, chosen by the ratingType
 * string: star, rank, score, point, or "self" multiple choice. onCreate reads identifiers from the
 * arguments. onViewCreated wires the list, score picker and footer. onActivityCreated normalizes
 * the mode and enables row clicks for the modes that open an editor. Input from row bars, level
 * bars, the score picker or the children dialog lands in ratingValue, ratingCleared or the
 * dialog's child list. submitRating turns that state into a DormRatingData request sent through
 * DormRatingManager. Subclasses supply the list items through setAdapterData, the row titles, the
 * remark screens and the point-mode action.
 */
package app.dorm.rating;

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
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.DormRatingData;
import cn.soldalix.groups.logic.transport.data.RatingItem;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.logic.DormRatingManager;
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
import java.util.Collection;
import java.util.Date;
import java.util.List;

public abstract class RatingBaseFragment extends BaseFragment2 implements PickerBase.PickerEventListener,View.OnClickListener,BackPressListener, AdapterView.OnItemClickListener, RatingBar.OnRatingBarChangeListener, RatingLevelsBar.LevelSelectCallback{

    /**
     * Filled from the fragment arguments in onCreate; when ratingItem is null, populateRating
     * builds the request from these values instead of from the item.
     */
    protected String groupNumber;
    protected String categoryId;
    protected String categoryName;
    protected String parentId;
    /**
     * Only compared with "1" in onActivityCreated: exactly "1" makes self mode single-select, and
     * any other value, including null, makes it multi-select.
     */
    private String extensionJson;

    /**
     * onActivityCreated cuts prefixed forms such as "self:..." or "point:..." down to "self" or
     * "point". Every later comparison in this class and the adapter expects the short form.
     */
    protected String ratingType;
    /**
     * Read by populateRating; when ratingCleared is set, the request becomes a deletion and
     * ratingValue is not sent.
     */
    protected float ratingValue;
    private boolean ratingCleared;
    
    /**
     * The item being rated. Most handlers dereference it without a null check, so a subclass must
     * set it before a dialog, the picker or a level callback can fire.
     */
    protected RatingItem ratingItem;
    public String placeId;

    protected RatingAdapter adapter;
    
    protected ListView listView;
    
    protected View addRemarkView;

    /**
     * Star count for star rows. It stays 0 if the arguments lack "ratingNumber", in which case the
     * adapter falls back to 5 when it inflates a star row.
     */
    protected int maxStars;
    /**
     * Decides whether the children bar allows several choices and how getSelectedChilds splits a
     * stored ratingJson.
     */
    protected boolean multiSelect;

    /**
     * Looked up in onViewCreated. onBackPressed, onConfirm, onCancel and showScoreDialog use it
     * without a null check; only hideScorePicker tolerates null.
     */
    protected ClassRatingScorePicker scorePicker;

    /** 评分项孩子对话框 */
    protected Dialog childsDialog;
    protected TextView childsTitle;
    protected RatingChildsBar childsBar;
    /** 等级评分对话框 */
    private Dialog rankDialog;
    private TextView rankTitle;
    protected RatingLevelsBar levelsBar;

    /**
     * Created lazily on the first accepted submit, from the application context rather than the
     * activity.
     */
    private DormRatingManager ratingSubmitter;

    private void hideScorePicker() {
        if (scorePicker != null) {
            scorePicker.hide();
        }
    }

    /**
     * Builds the rank dialog once and reuses it; later calls only refresh the title and rating
     * from ratingItem. Both buttons merely dismiss it. Creating it replaces the levelsBar field
     * with the dialog's own bar.
     */
    private synchronized void showRankDialog() {
        if (rankDialog == null) {
            rankDialog = new Dialog(getActivity(), R.style.dialog);
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.rating_rank_dialog, null);
            rankTitle = (TextView) view.findViewById(R.id.title);
            levelsBar = (RatingLevelsBar) view.findViewById(R.id.levels);
            view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (rankDialog != null && rankDialog.isShowing()) {
                        rankDialog.dismiss();
                    }
                }
            });
            view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (rankDialog != null && rankDialog.isShowing()) {
                        rankDialog.dismiss();
                    }
                }
            });
            rankDialog.setContentView(view);
        }
        rankTitle.setText(StringUtils.nullToEmpty(getTitleText(ratingItem)));
        levelsBar.setRating(ratingItem.getScoreValue());
        rankDialog.show();
    }
    
    /**
     * Fills response.dormitoryRating for every mode except self. Returns true when the submit must
     * be aborted: in score mode for a negative value, and in any unrecognized mode for a value of
     * zero or less. Star, point and rank pass any value through, so a star value of 0 still
     * submits, as a deletion when ratingCleared is set.
     */
    private boolean populateRating(DormRatingData response) {

        float value = 0;
        if("star".equals(ratingType)) {
            value = ratingValue;
        }else if("score".equals(ratingType)) {
            value = ratingValue;
            if(value < 0) {
                return true;
            }
        }else if("point".equals(ratingType)){
        	value = ratingValue;
        } else if("rank".equals(ratingType)) {
        	value = ratingValue;
        } else {
            value =ratingValue;
            if(value <= 0) {
                return true;
            }
        }

        RatingItem select = ratingItem;
        Long id = null;
        String type = null;
        String parentId_ = null;
        String groupId = null;

        // Without a selected item, the ids come from the fragment arguments; Long.valueOf throws
        // if categoryId is null or not numeric.
        if (select == null) {
            id = Long.valueOf(categoryId);
            type = categoryName;
            parentId_ = parentId;
            groupId = groupNumber;
        } else {
            id = select.id;
            type = select.getName();
            parentId_ = String.valueOf(select.getParentId());
            groupId = groupNumber;
        }

        RatingItem ratingInfo = new RatingItem();
        ratingInfo.setTypeId(id);
        ratingInfo.setType(type);
        ratingInfo.setGroupId(groupId);
       
    	// parentId stays unset when no parent string is known; a non-numeric string makes
    	// Long.valueOf throw.
    	if(parentId_ != null) {
    		 ratingInfo.parentId = Long.valueOf(parentId_);
    	}

    	ratingInfo.method = ratingType;
    	ratingInfo.userId = getCurrentUserId();
        ratingInfo.placeId = placeId;
        response.dormitoryRating = ratingInfo;
        // A cleared rating is sent with isDelete "1" and no score. This happens after a star bar
        // is dragged to 0, or after a level is tapped on an item that already has a score.
        if(ratingCleared) {
            ratingInfo.isDelete = "1";
        }else {
        	ratingInfo.setScore(value);
        }

        return false;
    }
    
    /**
     * Opens the self-mode choice dialog for ratingItem and does nothing when the item has no
     * children. OK dismisses the dialog and then calls this fragment's onClick with the OK
     * button's id. That calls submitRating, so fillSelfRating reads the bar's current children.
     */
    protected synchronized void showChildsDialog(int pos) {
        List<CategoryResp.Category> childs = ratingItem.getChilds();
        if (childs == null || childs.isEmpty()) {
            return;
        }
        if (childsDialog == null) {
            childsDialog = new Dialog(getActivity(), R.style.dialog);
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.rating_childs_dialog, null);
            childsTitle = (TextView) view.findViewById(R.id.title);
            childsBar = (RatingChildsBar) view.findViewById(R.id.childs);
            childsBar.setMultiSelect(multiSelect);
            view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (childsDialog != null && childsDialog.isShowing()) {
                        childsDialog.dismiss();
                    }
                }
            });
            view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (childsDialog != null && childsDialog.isShowing()) {
                        childsDialog.dismiss();
                    }
                    RatingBaseFragment.this.onClick(v);
                }
            });
            childsDialog.setContentView(view);
        }
        childsTitle.setText(StringUtils.nullToEmpty(getTitleText(ratingItem)));

        // The bar gets copies, so toggling choices in the dialog leaves ratingItem's children
        // untouched and Cancel discards the edits. Each opening starts again from the item's
        // isSelect values, which getSelectedChilds sets from the stored rating.
        List<CategoryResp.Category> selected = new ArrayList<CategoryResp.Category>(childs.size());
        for (CategoryResp.Category child : childs) {
            CategoryResp.Category copy = new CategoryResp.Category();
            copy.setId(child.getId());
            copy.setName(child.getName());
            copy.setIsSelect(child.getIsSelect());
            copy.setExtension(child.getExtension());
            selected.add(copy);
        }

        childsBar.setChilds(selected);
        childsDialog.show();
    }

    /**
     * Opens the score picker for ratingItem over 0..getMaxScore(). It starts at the stored score
     * clamped into that range, or at the maximum when no score is stored. For example, with a
     * maximum of 10, a stored 12.6 truncates to 12 and shows as 10, and a stored -3 shows as 0.
     */
    protected synchronized void showScoreDialog(final int pos) {
        scorePicker.setTitleText(StringUtils.nullToEmpty(getTitleText(ratingItem)));
        Integer end = getMaxScore();
        scorePicker.setEnd(end);
        Float j = ratingItem.getScoreValue();

        if (j != null) {
            int score = j.intValue();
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

        // After 50 ms, if the tapped row is at or past the last visible row, the row's top is
        // placed at the list height minus the first child's height. With equal row heights this
        // puts the row at the bottom: for an 800 px list and 100 px rows, the top goes to 700.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 如果当前Fragment没有添加, 直接退出
                if (!isAdded()) {
                    return;
                }
                // 当前项位于最后可见项或其后时, 将其滚动到底部可见
                int last = listView.getLastVisiblePosition();
                if (pos >= last) {
                    listView.setSelectionFromTop(pos, listView.getMeasuredHeight() - listView.getChildAt(0).getMeasuredHeight());
                }
            }
        }, 50);
    }
    
    /**
     * Back closes an open score picker and consumes the event; otherwise it returns false and
     * leaves the event to the caller.
     */
    @Override
    public boolean onBackPressed() {
        if (scorePicker.isShowing()) {
            scorePicker.hide();
            return true;
        }
        return false;
    }

    /**
     * Subclasses can override this; the default needs ratingItem and its rule to be set, and
     * showScoreDialog compares ints against the result.
     */
    protected Integer getMaxScore() {
        return ratingItem.rule.maxScore;
    }

    /**
     * Builds and sends one save request. It returns false only when populateRating rejects the
     * value, and in that case nothing is shown or sent. True means the request was handed to
     * DormRatingManager, not that it succeeded. The reply goes to a WeakRefResponseListener
     * wrapping this fragment.
     */
    protected boolean submitRating() {
        DormRatingData response = new DormRatingData();
        // 自定义评分方式
        if ("self".equals(ratingType)) {
            fillSelfRating(response);

        } else {
            if (populateRating(response)) {
                return false;
            }
        }

        // Reached only on the accepted path, after the request data is complete.
        initHandler();

        showLoadingRes(R.string.submitting_data, false);

        if(ratingSubmitter == null) {
            ratingSubmitter = new DormRatingManager(getActivity().getApplicationContext());
        }

        ratingSubmitter.saveRating(response, new WeakRefResponseListener(this));
        return true;
    }

    protected void checkPointLimit(RatingItem ratingInfo) {
        if ("point".equals(ratingType)) {
            if (ratingInfo.maxPoint == null) {
                return;
            }
        }
    }
    
	/**
	 * Picker confirmation: the picked score becomes ratingValue and is submitted only if an item
	 * is selected and the picker is still showing. The picker is hidden in every case.
	 */
	@Override
	public void onConfirm() {
		if (ratingItem != null && scorePicker.isShowing()) {
			ratingValue = scorePicker.getScore();
			submitRating();
		}

		scorePicker.hide();
	}

    /**
     * Runs after onCreate, so extensionJson is loaded, and after onViewCreated, so listView and
     * addRemarkView exist. Only self, score and point get row clicks; rows in other modes are
     * edited through the bars inside each row.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (ratingType != null) {
            if (ratingType.startsWith("self:")) {
                multiSelect = !"1".equals(extensionJson);
                ratingType = "self";
            } else if (ratingType.startsWith("point:")) {
            	ratingType = "point";
            }
        }

        if ("self".equals(ratingType) || "score".equals(ratingType) ||"point".equals(ratingType)) {
            listView.setOnItemClickListener(this);
        }
        
        // Point mode hides the add-remark entry. Every other mode shows it with the same label
        // margin and background treatment as the view-remarks entry set up in onViewCreated.
        if ("point".equals(ratingType)) {
            addRemarkView.setVisibility(View.GONE);
        } else {
            addRemarkView.setVisibility(View.VISIBLE);
            addRemarkView.setOnClickListener(this);
            ((TextView) addRemarkView.findViewById(R.id.key)).setText(R.string.class_rating_add_remark);
            ((ViewGroup.MarginLayoutParams) addRemarkView.getLayoutParams()).topMargin = getResources().getDimensionPixelOffset(R.dimen.pref_item_margin_v);
            UIAction.setBackgroundResource(addRemarkView, R.drawable.bg_pref_item_divider_none);
        }
    }

    @Override
	public void onCancel() {
		scorePicker.hide();
	}

	/**
	 * Shared handler for the title back button, the children dialog's OK button and the two footer
	 * entries. Both remark entries hide the score picker before handing off to the subclass.
	 */
	@Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.title_left_img_btn) {
            finishSelf();
        } else if(id == R.id.ok) {
            submitRating();
        } else if(id == R.id.add_remark) {
            hideScorePicker();
            openAddRemark();
        } else if(id == R.id.view_remarks) {
            hideScorePicker();
            openViewRemarks();
        }
    }

    /**
     * getArguments() must be non-null. Every key is read as a string, including ratingNumber,
     * which falls back to 5 when empty or not an integer: "abc" gives 5 and "10" gives 10.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        groupNumber = bundle.getString("group_number");
        categoryId = bundle.getString("category_id");
        categoryName = bundle.getString("category_name");
        parentId = bundle.getString("parent_id");
        extensionJson = bundle.getString("extension_json");
        placeId = bundle.getString("placeId");

        if (bundle.containsKey("ratingNumber")) {
            String starCount = bundle.getString("ratingNumber");
            if (StringUtils.isEmpty(starCount)) {
                maxStars = 5;
            } else {
                try {
                    maxStars = Integer.parseInt(starCount);
                } catch (NumberFormatException e) {
                    maxStars = 5;
                }
            }
        }
    }

    /**
     * Dismisses dialogs that are showing when the view goes away. The dialog objects stay in their
     * fields and are reused by the show methods afterwards.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (childsDialog != null && childsDialog.isShowing()) {
            childsDialog.dismiss();
        }
        if (rankDialog != null && rankDialog.isShowing()) {
            rankDialog.dismiss();
        }
    }

    /**
     * Positions before the header count belong to header rows and are ignored: with one header,
     * position 0 gives -1 and nothing happens. Point mode hides the picker and hands the row's
     * RatingItem to the subclass instead of opening a dialog.
     */
    @Override
    public void onItemClick(AdapterView<?> l, View v, int position, long id) {
    	
        if (!((l instanceof ListView) && (position - ((ListView) l).getHeaderViewsCount()) < 0)) {
            if ("self".equals(ratingType)) {
                showChildsDialog(position);
            } else if ("score".equals(ratingType)) {
                showScoreDialog(position);
            } else if ("point".equals(ratingType)) {
                hideScorePicker();
                onPointSelected((RatingItem) l.getItemAtPosition(position));
            } else {
                showRankDialog();
            }
        }
    }

	/**
	 * Only user changes count; the adapter's programmatic setRating calls arrive with fromUser
	 * false and are ignored. A rating of 0 marks the rating cleared, so populateRating sends a
	 * deletion; any other value is sent as the score.
	 */
	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
	    if (fromUser) {
	        ratingValue = rating;
	        if (0 == rating) {
	            ratingCleared  = true;
	        } else {
	            ratingCleared = false;
	        }
	        submitRating();
	    }
	}

	/**
	 * The footer is moved out of the layout and into the list as a non-selectable footer. It must
	 * be detached from its parent first because a view can have only one parent. It is given
	 * AbsListView layout params so it can sit in the list.
	 */
	@Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(R.id.list);
        scorePicker = (ClassRatingScorePicker) view.findViewById(R.id.score_picker);
        scorePicker.setStart(0);
        scorePicker.setPickerEventListener(this);
        View footer = view.findViewById(R.id.footer);
        ((ViewGroup)footer.getParent()).removeView(footer);
        footer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        listView.addFooterView(footer, null, false);
        UIAction.initListView(listView);
        // Only looked up here; its visibility and click handling depend on the normalized mode and
        // are set in onActivityCreated.
        addRemarkView = footer.findViewById(R.id.add_remark);

        View viewRemarks = footer.findViewById(R.id.view_remarks);
        viewRemarks.setOnClickListener(this);
        ((TextView) viewRemarks.findViewById(R.id.key)).setText(R.string.class_rating_view_remarks);
        ((ViewGroup.MarginLayoutParams) viewRemarks.getLayoutParams()).topMargin = getResources().getDimensionPixelOffset(R.dimen.pref_item_margin_v);
        UIAction.setBackgroundResource(viewRemarks, R.drawable.bg_pref_item_divider_none);
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.class_rating, container, false);
    }

    /**
     * Subclass hooks: the add-remark and view-remarks screens, the title shown for an item in rows
     * and dialogs, and the action for a tapped point-mode row.
     */
    protected abstract void openAddRemark();

    protected abstract String getTitleText(RatingItem ratingItem);

    protected abstract void openViewRemarks();

    protected abstract void onPointSelected(RatingItem item);
    
    /**
     * Builds the self-mode request from the children dialog's bar, so showChildsDialog must have
     * created it. Each selected child with an id adds its id to a comma list and its extension,
     * parsed as an integer, to the score; a missing or non-integer extension throws. For example,
     * children 3 with "2" and 7 with "5" selected give ratingJson "3,7" and score 7.0.
     */
    protected void fillSelfRating(DormRatingData response) {
        RatingItem ratingInfo = new RatingItem();
        response.dormitoryRating = ratingInfo;

        RatingItem select = ratingItem;
        ratingInfo.setType(select.getName());
        ratingInfo.setTypeId(select.id);
        ratingInfo.setGroupId(groupNumber);
        ratingInfo.userId = getCurrentUserId();
    ratingInfo.parentId = select.getParentId();
        ratingInfo.method = ratingType;

        List<CategoryResp.Category> childs = childsBar.getChilds();
        StringBuilder sb = new StringBuilder();
        BigDecimal decimal = new BigDecimal(0);
        for (CategoryResp.Category child : childs) {
            Long childId = child.getId();
            if (childId == null) {
                continue;
            }
            Integer isSelect = child.getIsSelect();
            if (isSelect == null || 1 != isSelect.intValue()) {
                continue;
            }
            sb.append(childId).append(",");
            String extension = child.getExtension();
            BigDecimal string = new BigDecimal(Integer.parseInt(extension));
            decimal = decimal.add(string);
        }

        ratingInfo.placeId = placeId;
        // With no selected child, the rating is removed: isDelete is set, and neither score nor
        // ratingJson is filled.
        if (sb.length() < 1) {
            ratingInfo.isDelete = "1";
            return;
        }
        ratingInfo.setScore(decimal.floatValue());
        // Drops the trailing comma left by the loop.
        ratingInfo.ratingJson = String.valueOf(sb.substring(0, sb.length() - 1));
    }
        
    /**
     * The first call creates the adapter with the current ratingType and maxStars, so it must come
     * after onActivityCreated has normalized the mode. Later calls only swap the items; a changed
     * mode or star count does not reach the existing adapter.
     */
    protected void setAdapterData(List list) {
        if (adapter == null) {
            adapter = new RatingAdapter(getActivity(), ratingType, maxStars);
            adapter.setLevelCallback(this);
            if ("star".equals(ratingType)) {
                adapter.setRatingChangeListener(this);
            }
            adapter.setItems(list);
            listView.setAdapter(adapter);
        } else {
            adapter.setItems(list);
            adapter.notifyDataSetChanged();
        }
    }
	
    /**
     * Rows are either section headers, for CategoryResp.Category items, or rating rows for
     * anything else, which createView casts to RatingItem. Every rating row uses one layout and
     * shows only the widgets its mode needs.
     */
    public class RatingAdapter extends SectionListAdapter {

		private static final int TYPE_SECTION = 0;
		private static final int TYPE_ITEM = 1;
		
        private LayoutInflater inflater;

        private Context context;
        private String ratingType;
        private RatingBar.OnRatingBarChangeListener ratingChangeListener;
        private RatingLevelsBar.LevelSelectCallback levelCallback;
        private int maxStars;

        public RatingAdapter(Context context, String ratingType, int maxStars) {
            super();
            this.context = context;
            this.ratingType = ratingType;
            this.inflater = LayoutInflater.from(context);
            this.maxStars = maxStars;
        }

        public void setRatingChangeListener(RatingBar.OnRatingBarChangeListener ratingChangeListener) {
            this.ratingChangeListener = ratingChangeListener;
        }

        @Override
        public int getItemViewType(int position) {
        	if(!(getItem(position) instanceof CategoryResp.Category)) {
        		return TYPE_ITEM;
        	} else {
        		return TYPE_SECTION;
        	}
        }

        public void setLevelCallback(RatingLevelsBar.LevelSelectCallback levelCallback) {
            this.levelCallback = levelCallback;
        }

        @Override
        protected int getItemBackground(int position, boolean isRelative) {
	        	// The last row, which may be a section or a rating row, gets the background
	        	// without a divider.
	        	if (position == (getCount() - 1)) {
	            	return R.drawable.bg_pref_item_divider_none;
				}
	            return super.getItemBackground(position,isRelative);
        }

        @Override
        public View createView(int position, View convertView, ViewGroup parent, int viewType) {
        	if(viewType == TYPE_SECTION) {//list_section_item
           
	            if(convertView == null) {
	                convertView = inflater.inflate(R.layout.list_section_item, parent, false);
	            }
	            CategoryResp.Category item = (CategoryResp.Category) getItem(position);
	            ((TextView)convertView.findViewById(R.id.section_title)).setText(item == null ? "" : StringUtils.nullToEmpty(item.getName()));
        	}else {
			
	            ViewHolder holder;
	
	            if(convertView == null) {
	                convertView = inflater.inflate(R.layout.item_rating_bar, parent, false);
	                holder = new ViewHolder();
	                convertView.setTag(holder);
	                holder.keyText = (TextView) convertView.findViewById(R.id.key);
	                holder.valueText = (TextView) convertView.findViewById(R.id.value);
	                holder.ratingBar = (RatingBar) convertView.findViewById(R.id.rating_bar);
	                holder.levelsBar = (RatingLevelsBar) convertView.findViewById(R.id.levels);
	                holder.arrowView = (ImageView) convertView.findViewById(R.id.arrow);
	                holder.childsBar = (RatingChildsBar) convertView.findViewById(R.id.childs);
	                holder.childsBar.setItemLayoutResId(R.layout.rating_childs_bar_display_item);
	                holder.childsBar.setShowOnlySelected(true);
	                holder.childsBar.setItemClickable(false);
	                holder.scoreText = (TextView) convertView.findViewById(R.id.score);
	
	                // The star listener and star count are applied only when a row is inflated.
	                // Recycled views keep them, which holds because one adapter serves one mode.
	                if ("star".equals(ratingType)) {
	                    holder.ratingBar.setOnRatingBarChangeListener(ratingChangeListener);
	                    // Fallback when maxStars was never set or is zero or less. It also updates
	                    // the adapter's own copy, which is used below to cap the shown rating.
	                    if (maxStars <= 0) {
	                        maxStars = 5;
	                    }
	                    holder.ratingBar.setNumStars(maxStars);
	                }
	
	            }else {
	                holder = (ViewHolder) convertView.getTag();
	            }
	            RatingItem rating = (RatingItem) getItem(position);
	            if (rating == null) {
	                return convertView;
	            }
	            holder.keyText.setText(StringUtils.nullToEmpty(getTitleText(rating)));

                RatingItem dormitoryRating = rating.dormitoryRating;
                // With a stored rating, the second line shows its name and formatted creation
                // time; an unparsable time leaves the time part empty.
                if (dormitoryRating != null) {
	                Date date = DateUtils.parseDate(context, dormitoryRating.getCreateTime());
	                String t = null;
	                if (date != null) {
	                    t = DateUtils.formatDate(context, date);
	                }

	                holder.valueText.setVisibility(View.VISIBLE);
	                holder.valueText.setText(RatingBaseFragment.this.getString(R.string.rating_person_fmt, StringUtils.nullToEmpty(rating.dormitoryRating.getName()),
	                		StringUtils.nullToEmpty(t)));
	            }else {
	                holder.valueText.setVisibility(View.GONE);
	            }
	
	            if ("star".equals(ratingType)) {
	                holder.ratingBar.setVisibility(View.VISIBLE);
	                float rate = 0f;
	                RatingItem dormitoryRating2 = rating.dormitoryRating;
	                if(dormitoryRating2 != null) {
	                    rate = dormitoryRating2.getScoreValue();
	                }
	                // A stored score above maxStars is shown as maxStars stars.
	                if (rate > maxStars) {
	                    rate = maxStars;
	                }
	                holder.ratingBar.setRating(rate);
	                holder.ratingBar.setTag(rating);
	
	                holder.childsBar.setVisibility(View.GONE);
	                holder.levelsBar.setVisibility(View.GONE);
	                holder.scoreText.setVisibility(View.GONE);
	                holder.arrowView.setVisibility(View.GONE);
	
	            } else if ("self".equals(ratingType)) {
					holder.childsBar.setVisibility(View.VISIBLE);
					// getSelectedChilds returns null when nothing is stored and an empty list when
					// nothing matches; in both cases the bar is hidden.
					List<CategoryResp.Category> selected = getSelectedChilds(rating);
					if(Utility.isCollectionNotEmpty(selected)) {
						holder.childsBar.setChilds(selected);
					}else {
						holder.childsBar.setVisibility(View.GONE);
					}
	
	                holder.ratingBar.setVisibility(View.GONE);
	                holder.levelsBar.setVisibility(View.GONE);
	                holder.scoreText.setVisibility(View.GONE);
	
	                // childsBar shows only selected children, so a visible bar with a visible first
	                // child means something is selected and the arrow is hidden.
	                if (holder.childsBar.getVisibility() == View.VISIBLE && holder.childsBar.getChildCount() >= 1 && holder.childsBar.getChildAt(0).getVisibility() == View.VISIBLE) {
	                    holder.arrowView.setVisibility(View.GONE);
	                } else {
	                    holder.arrowView.setVisibility(View.VISIBLE);
	                }
	
	            }else if("score".equals(ratingType)) {
				holder.ratingBar.setVisibility(View.GONE);
				holder.childsBar.setVisibility(View.GONE);
				holder.levelsBar.setVisibility(View.GONE);
	            holder.scoreText.setVisibility(View.VISIBLE);
	            holder.arrowView.setVisibility(View.VISIBLE);

                // No stored rating, or one without a name, shows the add prompt. Otherwise the
                // score is truncated to an int, so 7.9 shows as 7.
                if (dormitoryRating == null || StringUtils.isEmpty(dormitoryRating.getName())) {
                    holder.scoreText.setText(R.string.class_rating_point_add);
                } else {
                    holder.scoreText.setText(context.getString(R.string.class_rating_score_fmt, Integer.valueOf(dormitoryRating.getScore().intValue())));
                }
				
				} else if("point".equals(ratingType)){
					holder.ratingBar.setVisibility(View.GONE);
					holder.childsBar.setVisibility(View.GONE);
					holder.levelsBar.setVisibility(View.GONE);
					holder.scoreText.setVisibility(View.VISIBLE);
					holder.arrowView.setVisibility(View.VISIBLE);

                // Same display rule as score mode: the add prompt when nothing is stored,
                // otherwise the truncated score.
                if (dormitoryRating == null || StringUtils.isEmpty(dormitoryRating.getName())) {
                    holder.scoreText.setText(R.string.class_rating_point_add);
                } else {
                    holder.scoreText.setText(context.getString(R.string.class_rating_score_fmt, Integer.valueOf(dormitoryRating.getScore().intValue())));
                }

			} else {
	                // Any other mode, such as rank, uses the row's level bar. Its selections go to
	                // onLevelSelected through levelCallback, and the bar shows the stored score
	                // when there is one.
	                holder.levelsBar.setVisibility(View.VISIBLE);
	                holder.levelsBar.setCallback(levelCallback);
	                holder.arrowView.setVisibility(View.GONE);
	                RatingItem dormitoryRating2 = rating.dormitoryRating;
	                if(dormitoryRating2 != null) {
	                    holder.levelsBar.setRating(dormitoryRating2.getScoreValue());
	                }
	                holder.levelsBar.setTag(rating);
	                holder.ratingBar.setVisibility(View.GONE);
	                holder.childsBar.setVisibility(View.GONE);
	                holder.scoreText.setVisibility(View.GONE);
            }
        	}
            return convertView;
        }
        
        /**
         * Caches the row's widgets in the view tag so recycled rows skip the findViewById lookups.
         */
        class ViewHolder {
            TextView keyText;
            TextView valueText;
            RatingBar ratingBar;
            RatingLevelsBar levelsBar;
            ImageView arrowView;
            RatingChildsBar childsBar;
            TextView scoreText;
        }

    }

    /**
     * Level bars in the rows report here, and ratingItem must already point at the tapped row's
     * item. For example, a stored 0 and a tapped score of 4 submits 4. A stored 3 and a tapped 5
     * sends a deletion, and the 5 is dropped.
     */
    @Override
    public void onLevelSelected(RatingLevelsBar levelsBar, int level, float ratingScore) {
        RatingItem item = ratingItem;
        if (item.getScoreValue() == 0) {  // 原先未评分时提交新分数, 否则取消评分
        	ratingValue = ratingScore;
            ratingCleared = false;
        } else {
            ratingCleared = true;
        }
        submitRating();
    }

    /**
     * Maps the stored ratingJson back to the item's children by comparing each id as text. With
     * multiSelect the string is split on commas; otherwise the whole string must equal one id.
     * Matching children are marked isSelect 1 in place, and showChildsDialog later copies that as
     * the starting choice. For example, "3,7" with children 3, 5 and 7 marks and returns 3 and 7.
     */
    protected List<CategoryResp.Category> getSelectedChilds(RatingItem ratingItem) {
        RatingItem dormitoryRating = ratingItem.dormitoryRating;
        if (dormitoryRating == null || StringUtils.isEmpty(dormitoryRating.ratingJson)) {
            return null;
        }
        String ratingJson = dormitoryRating.ratingJson;
        String[] selList = multiSelect ? ratingJson.split(",") : new String[] { ratingJson };
        List<CategoryResp.Category> childs = ratingItem.getChilds();
        List<CategoryResp.Category> selectedChilds = new ArrayList<>();

		// Returns null when the item has no children; a repeated id in ratingJson adds the same
		// child twice.
		if (Utility.isCollectionNotEmpty(childs)) {
            // 添加选中的集合,并显示 select = 1
			for (String s : selList) {
				for (CategoryResp.Category child : childs) {
					if (s.equals(String.valueOf(child.getId()))) {
						child.setIsSelect(1);
                        selectedChilds.add(child);
					}
				}
			}
			return selectedChilds;
		}
		return null;
    }
}
