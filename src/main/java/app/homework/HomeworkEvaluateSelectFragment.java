/*
 * Turns the evaluation-publishing screen into a picker for comment medals that hands the chosen
 * categories back to the caller instead of building a message. onCreate decodes a JSON list from
 * the "evaluate_medals" argument, adds each id to selectedMedalIds and marks it selected with
 * toggleCategory. renderCategories then refreshes the grids so this preselection shows once
 * categories are drawn. Tapping the right title button serialises selectedCategories back to JSON
 * under the same key and finishes with it, so a selection can be passed in and out again. Text,
 * footer, recommendation and chapter info are switched off through the overridden hooks.
 */
package app.homework;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import app.evaluate.student.PublishEvaluateFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 作业评价--评语选择
 */
@FragmentName("HomeworkEvaluateSelectFragment")
public class HomeworkEvaluateSelectFragment extends PublishEvaluateFragment {
    /**
     * Returns null because the selection leaves this screen through the result Intent built in
     * onClick, not through a Message.
     */
    @Override
    protected Message buildMessage(boolean save) {
        //这个界面不需要实现这个方法，返回null就行
        return null;
    }

    @Override
    protected synchronized void renderCategories(List<CategoryResp.Category> categoryResp) {
        super.renderCategories(categoryResp);
        // Runs after super.renderCategories so the freshly rendered grids can reflect ids
        // preselected in onCreate.
        if (Utility.isCollectionNotEmpty(selectedMedalIds)) {//判断初始化进来是否已有选的值，有则刷新下界面（载入GridView）
            refreshGridViews();
        }
    }

    @Override
    protected void loadRecommendation(View view) {
        //注意！这里不需要实现这个方法
    }

    @Override
    public String getCategoryType() {
        // Category type code this picker asks the parent to load; HomeworkOneKeyScoreFragment
        // passes the same code when it loads homework metadata.
        return "1002";
    }

    @Override
    protected boolean isTextVisible() {
        return false;
    }

    @Override
    public boolean isFooterVisible() {
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_right_img_btn) {
            // json stays null when nothing is selected, so the caller gets a null extra rather
            // than an empty JSON array.
            String json = null;
            if (selectedCategories != null && !selectedCategories.isEmpty()) {
                List<CategoryResp.Category> list = new ArrayList<>();
                // Only the map values are sent, in the map's iteration order; the string keys are
                // rebuilt from each category id when the list comes back in onCreate.
                for (Map.Entry<String, CategoryResp.Category> entry : selectedCategories.entrySet()) {
                    list.add(entry.getValue());
                }
                if (Utility.isCollectionNotEmpty(list)) {
                    json = JsonUtils.getGson().toJson(list);
                }
            }
            Intent extra = new Intent();
            extra.putExtra("evaluate_medals", json);//保存勋章列表json
            finishWithResult(extra);
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected boolean hasChapterInfo() {
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arg = getArguments();
        if (arg != null) {
            String medalJson = arg.getString("evaluate_medals");//获取json格式勋章列表
            if (StringUtils.isNotEmpty(medalJson)) {
                List<CategoryResp.Category> categories  = Utility.fromJsonList(medalJson, CategoryResp.Category.class);
                if (Utility.isCollectionNotEmpty(categories)) {
                    for (CategoryResp.Category c : categories) {
                        Long categoryId = c.getId();
                        // A category without an id is skipped, since the id string is what
                        // identifies a selection.
                        if(categoryId == null){
                            continue;
                        }
                        String id = String.valueOf(categoryId);
                        // Created lazily on the first valid id, so the list stays null when the
                        // argument holds no usable categories.
                        if (selectedMedalIds == null) {
                            selectedMedalIds = new ArrayList<>();
                        }
                        selectedMedalIds.add(id);
                        toggleCategory(id, c, null);//初始化界面的时候需要下这步动作
                    }
                }
            }
        }
    }
}
