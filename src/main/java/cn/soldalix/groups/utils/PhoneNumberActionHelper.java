/*
 * Shows a menu of three actions for a phone number (call, SMS, copy) and runs the one chosen.
 * showNumberMenu stores the number and context and fills a dialog reused across calls;
 * onItemSelected maps item ids 0, 1 and 2 back to those actions using the stored values, and
 * dismissMenu drops the dialog so the next call builds a new one.
 */
package cn.soldalix.groups.utils;

import android.content.Context;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.view.OptionsDialog;

/**
 * 号码操作帮助类
 * 点击一个号码，出来相应的选项：拨打、发短信、复制。
 */
public class PhoneNumberActionHelper implements OptionsDialog.OnItemSelectedListener {
    private OptionsDialog actionMenu;
    private String number;
    private Context context;

    /**
     * 显示号码的选项菜单
     *
     * @param number 要操作的号码
     */
    public void showNumberMenu(String number, Context context) {
        // An empty number shows nothing and keeps the earlier number and context.
        if (StringUtils.isEmpty(number)) {
            return;
        }

        this.number = number;
        this.context = context;
        if (null == actionMenu) {
            actionMenu = new OptionsDialog(context);
            actionMenu.setOnItemSelectedListener(this);
        } else {
            // A reused dialog is emptied first so the three items are not added twice.
            actionMenu.recycleItems();
        }

        actionMenu.addItem(0, R.string.number_option_call);
        actionMenu.addItem(1, R.string.number_option_sms);
        actionMenu.addItem(2, R.string.number_option_copy);
        actionMenu.show();
    }

    /**
     * 取消显示的选项菜单
     */
    public void dismissMenu() {
        if (null != actionMenu) {
            actionMenu.clearItems();
            actionMenu = null;
        }
    }

    @Override
    public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem option) {
        // A dialog dropped by dismissMenu no longer matches, so its selections are ignored.
        if (actionMenu == dialog) {
            int id = option.getId();
            switch (id) {
                case 0:
                    ApkInstallUtils.callPhone(context, number);
                    break;

                case 1:
                    ApkInstallUtils.sendSms(context, number, null);
                    break;

                case 2:
                    Utility.copyToClipboard(context, number);
                    break;

                default:
                    break;
            }
        }
    }
}
