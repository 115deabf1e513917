/*
 * Lets the user pick a template, then a style, then a background, with one grid screen per step
 * and mType telling which step this is. Each screen loads its choices using the templet's ids and
 * mType. It marks the tile whose id equals the templet's current id for that step and writes the
 * tapped tile's id back into the templet. The next-step button opens this same screen for the
 * following step and passes the templet on; the last step's OK button submits the templet. After a
 * successful submit the screen finishes through finishWithResult, and each earlier step also
 * finishes when its child returns OK.
 */
package cn.soldalix.hardware.terminal.vscreen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.TerminalManager;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.CategoryListReq;
import cn.soldalix.groups.logic.transport.data.VScreenCategorySetsResp;
import cn.soldalix.groups.logic.transport.data.VScreenSpacesResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.base.SimpleAdapterFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoader;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.util.List;

/**
 * 智能终端硬件-每一个vscreen模板的属性
 */
@FragmentName("VSreenCategoryTempetSettingsFragment")
public class VSreenCategoryTempetSettingsFragment extends SimpleAdapterFragment<VScreenSpacesResp.Category> {

    /**
     * Selects the step: "128" edits the templet id, "129" the style id and "158" the background
     * id. Any other value matches nothing and edits nothing.
     */
    @SimpleAutowire("type")
    private String mType;
    /**
     * The templet being edited, handed from step to step under the "data" extra.
     */
    @SimpleAutowire("data")
    private VScreenCategorySetsResp.SchoolTemplet mSchoolTemplet;

    private TerminalManager service;

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // Tiles are shown two per row.
        return new GridLayoutManager(getActivity(), 2);
    }

    /**
     * Defaults to -1, so no tile shows as checked when no item matches the current id.
     */
    private int selectedPosition = -1;

    /**
     * A reply counts as a success only when it is a BaseResp2 with code 1; any other reply hides
     * progress and shows the server message.
     */
    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }

        int requestId = response.getRequestInfo().getRequestId();
        BaseResp2 result = (BaseResp2) response.getData();
        if (result != null && result.getCode() == 1) {
            switch (requestId) {
                case 17162: {
                    hideProgress();
                    List<VScreenSpacesResp.Category> list = ((CategoryListReq) result).getCategories();
                    if (Utility.isCollectionNotEmpty(list)) {
                        // The loop does not stop at a match, so the last matching index wins. For
                        // example, if the ids at 1 and 4 both match, tile 4 is marked; if nothing
                        // matches, selectedPosition keeps its previous value.
                        for (int i = 0; i < list.size(); i++) {
                            VScreenSpacesResp.Category cc = list.get(i);
                            if ("128".equals(mType)) {
                                if (cc.getId().equals(mSchoolTemplet.getTempletId())) {
                                    selectedPosition = i;
                                }
                            } else if ("129".equals(mType)) {// 模板样式
                                if (cc.getId().equals(mSchoolTemplet.getStyleId())) {
                                    selectedPosition = i;
                                }
                            } else if ("158".equals(mType)) {// 模板背景
                                if (cc.getId().equals(mSchoolTemplet.getBackgroundId())) {
                                    selectedPosition = i;
                                }
                            }
                        }
                    }

                    getAdapter().setNewData(list);

                    break;
                }
                case 17163: {
                    hideProgress();
                    Intent intent = new Intent();
                    // A successful submit closes this step, and the previous step and the category
                    // screen react in their onActivityResult.
                    finishWithResult(intent);
                    break;
                }
                default: {
                    super.handleResponse(response);
                    break;
                }
            }
        } else {
            hideProgress();
            UIAction.showResponseMessage(this, getActivity(), response, 0);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without a templet, nothing loads and service stays null.
        if (mSchoolTemplet == null) {
            return;
        }

        showProgress(R.string.loading_data);

        service = new TerminalManager(getActivity().getApplicationContext());

        initHandler();
        // Choices are requested for the templet's school, the templet's id and the current step.
        service.getVScreenTempleSets(mSchoolTemplet.getSchoolId(),
                mSchoolTemplet.getId(), mType, new WeakRefResponseListener(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            case 1: {
                Intent intent = new Intent();
                finishWithResult(intent);
                return;
            }
            case 2: {// 模板风格选择
                Intent intent = new Intent();
                finishWithResult(intent);
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // The text button moves to the next step and is set up only on steps "128" and "129". The
        // image button submits only on step "158".
        int id = v.getId();
        if (id == R.id.title_right_btn) {
            if ("128".equals(mType)) {// 风格选择
                startForResult(this, 1, mSchoolTemplet, "129");
            } else if ("129".equals(mType)) {// 背景选择
                startForResult(this, 2, mSchoolTemplet, "158");
            }
        } else if (id == R.id.title_right_img_btn) {// 确定
            if ("158".equals(mType)) {// 背景选择
                showProgress(R.string.submitting_data);


                VScreenCategorySetsResp category = new VScreenCategorySetsResp();
                category.setSchoolTemplet(mSchoolTemplet);

                service.modifyVScreenTempleSets(category, new WeakRefResponseListener(this));

            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        // Marks the tapped tile and redraws all tiles so the previous mark clears, then stores the
        // tile's id in the templet field for this step.
        selectedPosition = position;
        getAdapter().notifyDataSetChanged();
        VScreenSpacesResp.Category category = (VScreenSpacesResp.Category) getAdapter().getData().get(position);
        if ("128".equals(mType)) {// 模板选择
            mSchoolTemplet.setTempletId(category.getId());
        } else if ("129".equals(mType)) {// 模板样式选择
            mSchoolTemplet.setStyleId(category.getId());
        } else if ("158".equals(mType)) {// 模板背景选择
            mSchoolTemplet.setBackgroundId(category.getId());
        }
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if ("128".equals(mType)) {// 模板选择
            showTitle(R.string.text_select_template);
            UIAction.setRightTitleButton(view, R.string.next_step, this);
        } else if ("129".equals(mType)) {// 模板样式选择
            UIAction.setRightTitleButton(view, R.string.next_step, this);
            showTitle(R.string.text_select_style);
        } else if ("158".equals(mType)) {// 模板背景选择
            showTitle(R.string.text_select_background);
            UIAction.setRightTitleImageButton(view, R.drawable.ic_ok, this);
        }
    }

    /**
     * Opened for a result, so the caller's onActivityResult learns when the chain finishes.
     */
    public static void startForResult(Fragment fragment, int requestCode, VScreenCategorySetsResp.SchoolTemplet data, String type) {
        Intent i = BaseFragment.createIntent(fragment.getActivity(), VSreenCategoryTempetSettingsFragment.class);
        i.putExtra("data", data);
        i.putExtra("type", type);
        fragment.startActivityForResult(i, requestCode);
    }

    /**
     * Entry point for the first step, type "128".
     */
    public static void start(Fragment fragment, int requestCode, VScreenCategorySetsResp.SchoolTemplet data) {
        startForResult(fragment, requestCode, data, "128");
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, VScreenSpacesResp.Category category) {
        super.bindItem(holder, category);


        ImageView imageView = (ImageView) holder.getView(R.id.logoImageView);

        ImageLoader.loadWithPlaceholder(getActivity(), imageView, category.getLogo(), -1);

        holder.setText(R.id.nameTextView, category.getName());
        if (holder.getAdapterPosition() == selectedPosition) {
            holder.setChecked(R.id.checkBox, true);
        } else {
            holder.setChecked(R.id.checkBox, false);
        }
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_vscreen_tempet_select;
    }
}
