/*
 * Chapter tab that chooses its loading path from its arguments. A resource_model of "1" loads
 * categories of type "28", a group type of "20" loads chapter categories, and any other case uses
 * ChapterTabFragment's loading. In the first two paths a cached response is shown first, and then
 * a fresh request is sent with this fragment as the listener. Item clicks pass the category,
 * together with the group name, id and number, to categoryListener.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.logic.CategoryRequest;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.List;

/**
 * 资源章节
 */
@FragmentName("ResourceChapterFragment")
public class ResourceChapterTabFragment extends ChapterTabFragment {
  protected String resourceModel;
  private String groupType;


  /**
   * Receives clicked categories; while it is null, clicks do nothing.
   */
  private ResourceMainTabFragment categoryListener;


  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    if (parent instanceof ListView) {
      // Taps on list header rows are ignored. With one header, position 0 gives -1 and returns.
      if (position - ((ListView) parent).getHeaderViewsCount() < 0) {
        return;
      }
    }

    CategoryResp.Category category = (CategoryResp.Category) parent.getItemAtPosition(position);
    if (category != null) {
      Long categoryId = category.getId();
      // Categories without an id cannot be opened, so they are skipped.
      if (categoryId == null) {
        return;
      }
      if (categoryListener != null) {
        categoryListener.openCategory(category, groupName, false, groupId, groupNumber);
      }
    }
  }

  @Override
  protected void loadData(String parentId, String id) {
    String userId = getUserId();
    // 资源模块获取版本
    if ("1".equals(resourceModel)) {
      // Cached categories for this id, type "28" and group number are shown before the network
      // request below refreshes them.
      String requestInfo = CategoryRequest.getCacheKey(userId, null, id, "28", groupNumber, null, null, null);
      CategoryResp response = Utility.readCachedResponse(getAppContext(), userId, requestInfo, CategoryResp.class);
      if (response != null) {
        List<CategoryResp.Category> list = response.getCategories();
        // A cached but empty list leaves the current display as it is, while a missing cache
        // clears it by passing null.
        if (list != null && !list.isEmpty()) {
          showCategories(list);
        }
      } else {
        showCategories((List<CategoryResp.Category>) null);
      }
      prepareRequest();
      CategoryRequest requester = new CategoryRequest(getActivity());
      requester.requestCategories(userId, 0L, "28", id, groupNumber, true, true, new WeakRefResponseListener(this));
    } else if ("20".equals(groupType)) {
      // Without a selected id this path loads nothing, neither from cache nor from the network.
      if (StringUtils.isEmpty(selectedId)) {
        return;
      }
      String requestInfo = CategoryRequest.getCacheKey(userId, null, null, null, groupNumber, null, null, null);
      CategoryResp response = Utility.readCachedResponse(getActivity(), getUserId(), requestInfo, CategoryResp.class);
      // Only a cached response with code 1 is shown; otherwise the list is cleared until the
      // request answers.
      if (response != null && response.getCode() == 1) {
        showCategories(response.getCategories());
      } else {
        showCategories((List<CategoryResp.Category>) null);
      }
      prepareRequest();
      CategoryRequest requester = new CategoryRequest(getActivity());
      requester.requestChapterCategories(getUserId(), parentId, 0L, parentId, true, groupNumber, true, "", false,
          new WeakRefResponseListener(this));
    } else {
      super.loadData(parentId, id);
    }
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    // The arguments must be present, or getString fails. Both fields are set before super.onCreate
    // runs.
    Bundle arguments = getArguments();
    resourceModel = arguments.getString("resource_model");
    groupType = arguments.getString("group_type");
    super.onCreate(savedInstanceState);
  }
}
