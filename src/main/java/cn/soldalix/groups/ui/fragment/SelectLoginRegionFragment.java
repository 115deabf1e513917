/*
 * Lets the user pick a login region from a login response passed in as JSON, then finishes with
 * that response as JSON under "text". onCreate parses the JSON, and onActivityCreated fills the
 * list from its region infos. When the JSON is empty, unparsable or carries a code other than 1,
 * the screen finishes at once and hands back the input text unchanged. A tap stores the region,
 * recreates the database instance and copies the region's server addresses into the user data. It
 * then saves the login before finishing.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.architecture.comm.WithKVRecycleViewFragment;
import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AppPreferences;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.logic.content.DbHelper;
import cn.soldalix.groups.logic.transport.data.LoginResp;
import cn.soldalix.groups.logic.transport.data.TokenResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.AutowireUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldalix.SimpleAutowire;

import java.util.List;

@FragmentName("SelectLoginRegionFragment")
public class SelectLoginRegionFragment extends WithKVRecycleViewFragment<TokenResp.RegionInfo> {


    /**
     * mAccountName and mJsonInfo are filled from the "phone" and "text" extras. createIntent
     * passes the values in that same order.
     */
    @SimpleAutowire("phone")
    String mAccountName;

    @SimpleAutowire("text")
    String mJsonInfo;

    /**
     * Parsed in onCreate. It stays null when the JSON is empty or cannot be parsed.
     */
    private LoginResp loginResp;

    public static Intent createIntent(Context context, String accountName, String jsonInfo) {
        Intent intent = BaseFragment.createIntent(context, SelectLoginRegionFragment.class);
        AutowireUtils.injectIntentExtras(intent, SelectLoginRegionFragment.class, accountName, jsonInfo);
        return intent;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showTitle(R.string.select_region_text);

        // Code 1 is the only value treated as usable data. Anything else ends the screen before
        // the list is shown.
        if (loginResp != null && loginResp.getCode() == 1) {
            List<TokenResp.RegionInfo> datas = loginResp.getRegionInfos();
            getAdapter().setNewData(datas);
        } else {
            //没有数据直接返回
            finishWithText2(mJsonInfo);
            return;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (StringUtils.isEmpty(mJsonInfo)) {
            finishWithText2(mJsonInfo);
        } else {
            loginResp = Utility.fromJsonString(mJsonInfo, LoginResp.class);
            if (loginResp == null) {
                finishWithText2(mJsonInfo);
            }
        }
    }

    @Override
    public void onItemClick(final BaseQuickAdapter adapter, final View view, final int position) {
        super.onItemClick(adapter, view, position);

        // A null item or an item without a server set is ignored, so the tap changes nothing and
        // the screen stays open.
        TokenResp.RegionInfo regionInfo = (TokenResp.RegionInfo) adapter.getItem(position);

        if (regionInfo == null) {
            return;
        }

        TokenResp.ServerSet serverSet = regionInfo.getServerSet();
        if (serverSet == null) {
            return;
        }
        // A region with a null id is stored as an empty string. This write happens before the
        // database instance is recreated below.
        UserPreferences.setLoginRegion(getAppContext(), MGApp.getClientId(getAppContext()), regionInfo.getId() == null ? "" : String.valueOf(regionInfo.getId()));

        // 重新创建数据库实例
        DbHelper.getInstance(getAppContext()).clearInstance();

        DbHelper.getInstance(getAppContext());

        // Every server address of the chosen region is copied onto the user data. Both terminal
        // setters receive the same terminal server value.
        LoginResp.UserData userData = loginResp.getUserData();
        if (userData != null) {
            userData.setChannelServer(serverSet.getChannelServer());
            userData.setBusinessServer(serverSet.getBusinessServer());
            userData.setPainterServer(serverSet.getPainterServer());
            userData.setPrivateServer(serverSet.getPrivateServer());
            userData.setFileServer(serverSet.getFileServer());
            userData.setTerminalServer(serverSet.getTerminalServer());
            userData.setTermianlServer(serverSet.getTerminalServer());
        }
        loginResp.setUserData(userData);

        Response response = new Response();
        response.setData(loginResp);

        UserPreferences.setGroupRelationTs(getAppContext(), getCurrentUserId(), 0L);

        UserManager userManager = new UserManager(getAppContext());
        // saveLoginInfo2 runs before updateUserInfo, both with the same account name, and the last
        // account name is stored between them.
        userManager.saveLoginInfo2(loginResp, mAccountName);
        AppPreferences.saveLastLoginAccountName(getContext(), mAccountName);
        userManager.updateUserInfo(loginResp, mAccountName);

        // The returned JSON is the same response with the chosen region's servers applied.
        finishWithText2(Utility.toJsonString(loginResp));
    }

    /**
     * Used for both outcomes: the unchanged input when there is nothing to pick, or the updated
     * response after a pick.
     */
    private void finishWithText2(String text) {
        Intent intent = new Intent();
        intent.putExtra("text", text);
        finishWithResult(intent);
    }

    @Override
    public void bindItem(BaseRVHolderWrapper holder, TokenResp.RegionInfo item) {
        super.bindItem(holder, item);
        holder.setText(R.id.key, StringUtils.nullToEmpty(item.getName()));
    }
}
