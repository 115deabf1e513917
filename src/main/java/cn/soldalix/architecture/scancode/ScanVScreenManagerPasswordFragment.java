/*
 * Shows a device's client id and the manager password handed in by start, or a no-permission tip
 * when the password is empty. The two extras are read into clientId and password under the same
 * keys start writes, and the title back button closes the page with an empty result intent.
 */
package cn.soldalix.architecture.scancode;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;

import com.soldalix.SimpleAutowire;

/**
 * 显示管理密码
 */
@FragmentName("ScanVScreenManagerPasswordFragment")
public class ScanVScreenManagerPasswordFragment extends BaseFragment implements View.OnClickListener {

    @SimpleAutowire("clientId")
    private String clientId;
    @SimpleAutowire("password")
    private String password;

    /**
     * Opens the page for a result so the caller gets rCode back; either value may be null or
     * empty.
     */
    public static void start(@NonNull Fragment fragment,String clientId,String password ,int rCode){
        Intent intent = createIntent(fragment.getActivity(), ScanVScreenManagerPasswordFragment.class);
        intent.putExtra("clientId",clientId);
        intent.putExtra("password",password);
        fragment.startActivityForResult(intent,rCode);
    }

    @Override
    protected void onLeftButtonClick(View v, int rId) {
        finishWithResult(new Intent());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTitle(R.string.scan_v_screen_manager_password_title);
        // An empty client id leaves the device text as laid out.
        if(StringUtils.isNotEmpty(clientId)){
            TextView deviceText = view.findViewById(R.id.device_textView);
            deviceText.setText(clientId);
        }
        // An empty password leaves the password text as laid out and puts the no-permission
        // message in the tip instead.
        if(StringUtils.isNotEmpty(password)){
            TextView passwordText = view.findViewById(R.id.password_textView);
            passwordText.setText(password);
        }else{
            TextView statusText = view.findViewById(R.id.tip);
            statusText.setText(R.string.scan_code_manager_password_no_permission_tips);
        }

    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.scan_v_screen_manager_password;
    }

}
