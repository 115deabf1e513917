/*
 * Takes a category tapped in the list and saves it to one student's archive record, then closes on
 * success. onCreate reads the contact, the category slot (base_type), the existing relation id and
 * the archive id. onItemClick passes the tapped category to submitSelectedCategory, which builds a
 * UserInfoWrapper holding the archive as JSON and sends it through UserManager. handleResponse
 * closes the screen once the server replies with code 1.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.StudentArchives;
import cn.soldalix.groups.logic.transport.data.UserInfoWrapper;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

/**
 * 选择学生基础信息分类
 */
@FragmentName("SelectStudentBaseCategoryFragment")
public class SelectStudentBaseCategoryFragment extends SelectCategoryBaseFragment {

	/** 用户id*/
	private String contactId;
	
	/** 用户名称*/
	private String contactName;

    /**
     * 分类id
     */
    private String relationId;

    /**
     * 分类类型：3 鞋码、1 上装、2 下装
     */
    private int baseType;

	@Override
	protected int getLayoutResId() {
		return R.layout.pref_sub_list_view;
	}
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// Arguments must be present; getArguments() is not null-checked.
		contactId = bundle.getString("contact_id");
		contactName = bundle.getString("contact_name");
        // A missing base_type defaults to 3, the shoe size slot.
        baseType = bundle.getInt("base_type", 3);
        relationId = bundle.getString("relation_id");
        archiveId=bundle.getString("ArchiveId");
	}

    /**
     * Read from the "ArchiveId" argument; when it is empty the archive is sent without an id.
     */
    private String archiveId;

    @Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent instanceof ListView) {
			// Header rows give a negative offset and are ignored.
			int section = position - ((ListView) parent).getHeaderViewsCount();
			if (section < 0) {
				return;
			}
		}
		CategoryResp.Category shoeSize = (CategoryResp.Category) parent.getItemAtPosition(position);
		// Entries without an id are ignored.
		if(shoeSize == null || shoeSize.getId() == null) {
			return ;
		}
		
		submitSelectedCategory(shoeSize);
	}
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		UIAction.setSubTitleText(this, StringUtils.nullToEmpty(contactName));
	}

	private void submitSelectedCategory(CategoryResp.Category shoeSize) {
		CategoryResp.Category category = new CategoryResp.Category();
        // relationId, when given, becomes the record id, while the tapped entry's id goes into
        // categoryId.
        if (!StringUtils.isEmpty(relationId)) {
            category.setId(Long.parseLong(relationId));
        }
        category.setCategoryId(shoeSize.getId());
		category.setName(shoeSize.getName());
		category.setStatus("1");

        UserInfoWrapper userInfoWrapper = new UserInfoWrapper();
        UserInfoWrapper.UserDetail detail = new UserInfoWrapper.UserDetail();
        // contactId must be a numeric string; Long.parseLong throws on null or non-numeric input.
        detail.setId(Long.parseLong(contactId));
        StudentArchives studentArchives=new StudentArchives();
        if (!StringUtils.isEmpty(archiveId)) {
            studentArchives.setArchivesId(Long.parseLong(archiveId));
        }
        // A baseType other than 1, 2 or 3 sets no slot, and the archive is still submitted with no
        // size in it.
        if (baseType == 3) {
            studentArchives.setShoeSize(category);
        }else if (baseType == 1) {
            studentArchives.setUniformUpSize(category);
        }else if (baseType == 2) {
            studentArchives.setUniformDownSize(category);
        }
        detail.setUserJson(studentArchives.toJson());
        detail.setStatus("1");
        userInfoWrapper.setUser(detail);

        initHandler();
        // The loading dialog cannot be cancelled and is dismissed when the response arrives in
        // handleResponse.
        showLoadingRes(R.string.submitting_data, false);
        UserManager manager = new UserManager(getActivity().getApplicationContext());
        manager.requestRegisterWithString(userInfoWrapper, getCurrentUserId(), new WeakRefResponseListener(this));

	}

	@Override
	protected void handleResponse(Response response) {
		// The response can arrive after the fragment is detached, and then nothing is done.
		if (!isAdded()) {
			return;
		}
		
		int requestId = response.getRequestInfo().getRequestId();
		Object data = response.getData();

		switch (requestId) {
		// Request 10 is the register call made in submitSelectedCategory. On success the screen closes
		// without returning result data.
		case 10:
            dismissLoading();
			BaseResp2 resp = (BaseResp2) data;
			// A missing body or a code other than 1 shows the response message and leaves the
			// screen open, so the user can try again.
			if (resp == null || resp.getCode() != 1) {
                UIAction.showResponseMessage(this, getActivity(), response, 0);
				return;
			}
			finishSelf();
			break;
		default:
			super.handleResponse(response);
			break;
		}
	}
}
