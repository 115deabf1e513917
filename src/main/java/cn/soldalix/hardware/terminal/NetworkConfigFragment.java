/*
 * Edits a terminal's network settings and sends them through the shared BleClient. The form is
 * filled from the IpConfigurationInfo held by BaseTerminalFragment, and the static-address fields
 * show only while DHCP is unchecked. On OK the fields are validated, copied into that
 * configuration and passed to writeIpConfig. The screen registers as a listener only when
 * submitting and acts only on onIpSetResult. A 0 result finishes with a result; any other value
 * shows the unable view. It unregisters when its view is destroyed.
 */
package cn.soldalix.hardware.terminal;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.IpConfigurationInfo;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtil;
import cn.soldalix.groups.utils.ViewUtil;

/**
 * 智能硬件信息 网络配置
 */
@FragmentName("TerminalNetworkConfigFragment")
public class NetworkConfigFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener, BleClient.BleListener {

    /**
     * This holds the same object as BaseTerminalFragment, so edits here change the configuration
     * that class holds.
     */
    private IpConfigurationInfo ipConfig = BaseTerminalFragment.ipConfig;
    private CheckBox dhcpCheckBox;

    /**
     * Holds the static-address fields; hidden while DHCP is checked.
     */
    private View ipItem;
    private EditText ipAddrEdit;
    private EditText subnetMaskEdit;
    private EditText gatewayEdit;
    private EditText alternateDnsEdit;
    private EditText preferredDnsEdit;
    /**
     * Shown when the terminal reports a nonzero set-IP result.
     */
    private View unableView;
    private TextView unableText;

    /**
     * Started for the fragment's own result, so the terminal form shows the address set here.
     */
    public static void start(Fragment fragment, int requestCode) {
        FragmentActivity activity = fragment.getActivity();
        Intent intent = NetworkConfigFragment.createIntent(activity, NetworkConfigFragment.class);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onIpSetResult(int result) {
        // The reply can arrive after the screen has left, and isAdded stops UI work on a detached
        // fragment.
        if (!isAdded()) {
            return;
        }

        hideProgress();
        if (result == 0) {
            ViewUtil.setGone(unableView);
            // The result Intent carries no data; it only signals that the terminal accepted the
            // settings.
            finishWithResult(new Intent());
            ToastUtil.showShort(getActivity(), R.string.smart_terminal_ip_setting_success);
        } else {
            ViewUtil.showIfHidden(unableView);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the DHCP box is handled. It toggles the static fields and records the mode as the
        // enum ordinal, the same numeric form decoded from byte 0 of the terminal data.
        if (buttonView.getId() == R.id.auto_get_ip_check_box) {
            ViewUtil.setShown(ipItem, !isChecked);
            if (ipConfig != null) {
                ipConfig.ipAssignment = isChecked ? IpConfigurationInfo.IpAssignment.DHCP.ordinal() : IpConfigurationInfo.IpAssignment.STATIC.ordinal();
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.ok_btn) {
            // Fields are checked only with DHCP off; with DHCP on, the stored addresses are sent
            // unchanged apart from the mode.
            if (!dhcpCheckBox.isChecked()) {
                String ip = ipAddrEdit.getText().toString().trim();
                int prompt = R.string.smart_terminal_info_network_config_ip_error;
                // Fields are checked in screen order. The first failure shows its own message and
                // stops the submit.
                if (ViewUtil.isEmptyText(ipAddrEdit) || !StringUtils.isValidIp(ip)) {
                    ToastUtil.showShort(getActivity(), prompt);
                    return;
                }

                String mask = subnetMaskEdit.getText().toString().trim();
                prompt = R.string.smart_terminal_info_network_config_subnet_mask_error;
                int prefixLength;
                // Unparseable text becomes 0, which the range check rejects, so one message covers
                // both. Example: '24' passes, while '33' and 'abc' fail.
                try {
                    prefixLength = Integer.parseInt(mask);
                } catch (NumberFormatException e) {
                    prefixLength = 0;
                }
                if (ViewUtil.isEmptyText(subnetMaskEdit) || prefixLength <= 0
                        || (prefixLength > 32)) {
                    ToastUtil.showShort(getActivity(), prompt);
                    return;
                }

                String gateway = gatewayEdit.getText().toString().trim();
                prompt = R.string.smart_terminal_info_network_config_default_gateway_error;
                if (ViewUtil.isEmptyText(gatewayEdit) || !StringUtils.isValidIp(gateway)) {
                    ToastUtil.showShort(getActivity(), prompt);
                    return;
                }

                // The field bound to the preferred-DNS view goes to dns1 and the one bound to the
                // alternate-DNS view goes to dns2, matching the message each failure shows.
                String dns = alternateDnsEdit.getText().toString().trim();
                prompt = R.string.smart_terminal_info_network_config_preferred_dns_server_error;
                if (ViewUtil.isEmptyText(alternateDnsEdit) || !StringUtils.isValidIp(dns)) {
                    ToastUtil.showShort(getActivity(), prompt);
                    return;
                }

                String dns2 = preferredDnsEdit.getText().toString().trim();
                prompt = R.string.smart_terminal_info_network_config_alternate_dns_server_error;
                if (ViewUtil.isEmptyText(preferredDnsEdit) || !StringUtils.isValidIp(dns2)) {
                    ToastUtil.showShort(getActivity(), prompt);
                    return;
                }
                if (ipConfig != null) {
                    ipConfig.ip = ip;
                    ipConfig.gateway = gateway;
                    // The trimmed text is stored, not the parsed number.
                    ipConfig.networkPrefix = mask;
                    ipConfig.dns1 = dns;
                    ipConfig.dns2 = dns2;
                }
            }
            // The listener is added just before the write so onIpSetResult reaches this screen.
            // The progress dialog stays up until that callback hides it.
            if (ipConfig != null && BaseTerminalFragment.bleConnector != null) {
                BaseTerminalFragment.bleConnector.addListener(this);
                showProgressDialog(R.string.submitting_data, true);
                BaseTerminalFragment.bleConnector.writeIpConfig(ipConfig);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the shared client from posting events to a screen whose views are gone.
        if (BaseTerminalFragment.bleConnector != null) {
            BaseTerminalFragment.bleConnector.removeListener(this);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViewByIdSafe(R.id.ok_btn).setOnClickListener(this);
        dhcpCheckBox = (CheckBox) findViewByIdSafe(R.id.auto_get_ip_check_box);
        ipItem = findViewByIdSafe(R.id.ip_item);

        ipAddrEdit = (EditText) findViewByIdSafe(R.id.ip_addr_edit_text);
        subnetMaskEdit = (EditText) findViewByIdSafe(R.id.subnet_mask_edit_text);
        gatewayEdit = (EditText) findViewByIdSafe(R.id.default_gateway_edit_text);
        alternateDnsEdit = (EditText) findViewByIdSafe(R.id.preferred_dns_server_edit_text);
        preferredDnsEdit = (EditText) findViewByIdSafe(R.id.alternate_dns_server_edit_text);

        unableView = findViewByIdSafe(R.id.network_un_enable_view);
        unableText = (TextView) findViewByIdSafe(R.id.ip_unable_text_view);
        unableText.setText(R.string.smart_terminal_ip_unable);

        // Only the DHCP and STATIC ordinals are recognised. Any other value returns before the
        // fields, the check listener and the title are set.
        if (ipConfig != null) {
            if (ipConfig.ipAssignment == IpConfigurationInfo.IpAssignment.DHCP.ordinal()) {
                ViewUtil.setShown(ipItem, false);
                dhcpCheckBox.setChecked(true);
            } else if (ipConfig.ipAssignment == IpConfigurationInfo.IpAssignment.STATIC.ordinal()) {
                ViewUtil.setShown(ipItem, true);
                dhcpCheckBox.setChecked(false);
            } else {
                return;
            }
            // Fields are filled even in DHCP mode, so unchecking the box shows the last stored
            // static values.
            ipAddrEdit.setText(ipConfig.ip);
            subnetMaskEdit.setText(ipConfig.networkPrefix);
            gatewayEdit.setText(ipConfig.gateway);
            alternateDnsEdit.setText(ipConfig.dns1);
            preferredDnsEdit.setText(ipConfig.dns2);
        } else {
            // With no stored configuration a fresh DHCP one is used. It belongs to this screen
            // only and is not stored back into BaseTerminalFragment.
            ipConfig = new IpConfigurationInfo();
            ipConfig.ipAssignment = IpConfigurationInfo.IpAssignment.DHCP.ordinal();

            ViewUtil.setShown(ipItem, false);
            dhcpCheckBox.setChecked(true);
        }
        // Attached after setChecked so that filling the form does not fire onCheckedChanged.
        dhcpCheckBox.setOnCheckedChangeListener(this);
        showTitle(R.string.smart_terminal_info_network_config);
    }

    /**
     * This screen ignores the other listener events.
     */
    @Override
    public void onVersionReceived(int version) {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_terminal_network_config;
    }

    @Override
    public void onIpConfigReceived(IpConfigurationInfo ipConfig) {
    }

    @Override
    public void onVersionError(String ver) {
    }

    @Override
    public void onRebooted() {
    }
}
