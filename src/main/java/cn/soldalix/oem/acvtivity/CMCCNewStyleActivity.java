package cn.soldalix.oem.acvtivity;

import cn.soldalix.groups.ui.Main;

/**
 * The new-style home screen: Main with its left group menu. Its tab pages (contacts, reminders)
 * have no back target of their own, so their title-left button opens the menu through openGroupMenu().
 */
public class CMCCNewStyleActivity extends Main {

    public void openGroupMenu() {
        openLeftMenu();
    }
}
