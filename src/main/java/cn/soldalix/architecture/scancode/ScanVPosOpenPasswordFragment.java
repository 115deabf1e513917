/*
 * Shows the password that opens a scanned POS terminal, using the screen-manager password layout.
 * start passes the client id and password as extras and opens the page for a result. onCreate
 * reads them back, onViewCreated fills the device and password labels, and the left button returns
 * an empty result intent.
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

/**
 * Shows the password that opens a scanned POS terminal (type "10"), as
 * ScanVScreenManagerPasswordFragment shows a screen's manager password.
 */
@FragmentName("ScanVPosOpenPasswordFragment")
public class ScanVPosOpenPasswordFragment extends BaseFragment {

    private String clientId;
    private String password;

    /**
     * fragment must already be attached, because its activity is used to build the intent. The
     * result comes back to this fragment's onActivityResult under requestCode.
     */
    public static void start(@NonNull Fragment fragment, String clientId, String password, int requestCode) {
        Intent intent = createIntent(fragment.getActivity(), ScanVPosOpenPasswordFragment.class);
        intent.putExtra("clientId", clientId);
        intent.putExtra("password", password);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            clientId = args.getString("clientId");
            password = args.getString("password");
        }
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.scan_v_screen_manager_password;
    }

    /**
     * An empty password means the user may not open this terminal: the tip says so.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showTitle(R.string.scan_v_pos_open_password_title);
        // An empty client id leaves the device label with its text from the layout.
        if (StringUtils.isNotEmpty(clientId)) {
            ((TextView) view.findViewById(R.id.device_textView)).setText(clientId);
        }
        // When the password is empty the password label is not filled in, and only the
        // no-permission tip is set.
        if (StringUtils.isNotEmpty(password)) {
            ((TextView) view.findViewById(R.id.password_textView)).setText(password);
        } else {
            ((TextView) view.findViewById(R.id.tip)).setText(R.string.scan_code_manager_password_no_permission_tips);
        }
    }

    @Override
    protected void onLeftButtonClick(View view, int id) {
        // An empty Intent is handed back as the result, so the caller gets a reply for its
        // requestCode.
        finishWithResult(new Intent());
    }
}
