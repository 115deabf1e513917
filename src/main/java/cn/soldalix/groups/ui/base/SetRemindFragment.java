/*
 * Screen for picking a reminder period. When the activity is created it requests the period list,
 * and response 1280 fills the adapter with it. Tapping a row stores the chosen category and
 * submits remind settings built from bookId, messageType and parentId. When response 352 arrives,
 * the fragment returns the category name either as a broadcast or as a result intent. bookId and
 * gradeSearch come from the fragment arguments in onCreate. messageType and parentId are the
 * @SimpleAutowire fields that createIntent fills.
 */
package cn.soldalix.groups.ui.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.architecture.comm.WithKVRecycleViewFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CategoryRequest;
import cn.soldalix.groups.logic.GroupManager;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.RemindSettingsResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.utils.AutowireUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.MGReceiver;
import cn.soldalix.groups.utils.NormalActivityUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

@FragmentName("SetRemindFragment")
public class SetRemindFragment extends WithKVRecycleViewFragment<CategoryResp.Category> {

    private Long bookId;
    private boolean gradeSearch;

    @Override
    protected void handleResponse(Response response) {
        // The request id picks the handler; ids not handled here go to the base class.
        switch (response.getRequestInfo().getRequestId()) {
            // 提交提醒设置
            case 352: {
                dismissLoading();
                // category is the row chosen in onItemClick, which must have run before this
                // response arrives.
                String name = category.getName();
                Intent intent = createResultIntent();
                intent.putExtra("text", name);
                // From a grade search, the name is broadcast on action_set_remind_data and the
                // screen closes; otherwise the name goes back as the result extra "text".
                if (gradeSearch) {
                    MGReceiver.sendTextBroadcast("action_set_remind_data", name);
                    finishSelf();
                }
                else{
                    finishWithResult(intent);
                }

                break;
            }

            // 提醒周期列表
            case 1280: {
                dismissLoading();
                CategoryResp resp = (CategoryResp) response.getData();
                // Replaces the list contents with the periods from the response.
                adapter.setNewData(resp.getCategorys());
                break;
            }
            default:
                super.handleResponse(response);
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Inflated without a parent and added as the list header above the periods.
        TextView textView = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.pref_space,null);
        textView.setText(R.string.app_remind_hint);
        adapter.addHeaderView(textView);
        // initHandler runs before the request, so the handler is set up before any response comes
        // back.
        initHandler();
        //初始化拉取数据
        new CategoryRequest(getActivity().getApplication()).
                queryRemindList(getCurrentUserId(), 0L , "229", createWeakResponseListener());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // getLong returns 0 when book_id is missing, so bookId becomes a boxed 0 rather than null;
        // the fragment must be created with arguments.
        this.bookId = bundle.getLong("book_id");
        // Only the presence of the key matters; its value is never read.
        gradeSearch = bundle.containsKey("search_tag_gradename");
    }

    @SimpleAutowire("message_type")
    String messageType;
    @SimpleAutowire("parent_id")
    String parentId;

    private CategoryResp.Category category;

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        super.onItemClick(adapter, view, position);
        // The progress indicator stays up until a response's handler dismisses it.
        showProgress(R.string.please_wait);
        category = (CategoryResp.Category) adapter.getItem(position);

        RemindSettingsResp remindSettingsResp = new RemindSettingsResp();
        remindSettingsResp.remindSets = new RemindSettingsResp.RemindSet();
        // After onCreate, bookId is always non-null, so the submitted id is the book_id argument
        // or 0.
        if (bookId != null) {
            remindSettingsResp.remindSets.id = bookId;
        }
        remindSettingsResp.remindSets.appType = messageType;
        remindSettingsResp.remindSets.schoolId = parentId;

        // The chosen row's value becomes the reminder period; the row's name is only used for the
        // result text.
        remindSettingsResp.remindSets.period = category.getValue();

        new GroupManager(getActivity().getApplication()).submitRemindSettings(remindSettingsResp,createWeakResponseListener());
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holderWrapper, CategoryResp.Category category) {
        super.bindItem(holderWrapper, category);
        holderWrapper.setText(R.id.key, category.getName());
        holderWrapper.setGone(R.id.arrow, false);
        holderWrapper.setGone(R.id.value, false);
    }

    public static Intent createIntent(Context context, String messageType, String parentId) {
        Intent intent = NormalActivityUtil.createFragmentIntent(context, SetRemindFragment.class);
        // Adds messageType and parentId to the intent so that they fill the @SimpleAutowire fields
        // of SetRemindFragment.
        AutowireUtils.injectIntentExtras(intent, SetRemindFragment.class, messageType,parentId);
        return intent;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sets the screen title once the view exists.
        showTitle(R.string.app_remind_fmt);
    }
}
