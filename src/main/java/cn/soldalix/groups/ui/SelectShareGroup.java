/*
 * Activity that receives a share intent and shows a ShareGroupFragment, adding it itself in
 * onCreate to its own content_frame layout. The fragment's arguments are the intent's extras plus
 * its action and MIME type. When the user is logged out, a modal dialog over the fragment ends the
 * activity once closed. Back finishes outright when ContentQueries.LoginAccount.hasAutoLoginTwo is
 * false.
 */
package cn.soldalix.groups.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.ui.base.MGBaseActivity;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.ShareGroupFragment;
import cn.soldalix.groups.utils.AlertDialogExt;
import cn.soldalix.groups.utils.UIAction;

public class SelectShareGroup extends MGBaseFragmentActivity {

    private static ShareGroupFragment createFragment(Intent intent) {
        String action = intent.getAction();
        String type = intent.getType();
        Bundle bundle = intent.getExtras();
        // getExtras is null when the sender attached no extras. An empty Bundle is then used so
        // action and type can still be passed.
        if (bundle == null) {
            bundle = new Bundle();
        }
        // Action and type live on the Intent itself, not in its extras, so they are copied into
        // the bundle under the fragment's own keys.
        bundle.putString(ShareGroupFragment.EXTRA_ACTION, action);
        bundle.putString(ShareGroupFragment.EXTRA_TYPE, type);
        return ShareGroupFragment.newInstance(bundle);
    }

    @Override
    public void onBackPressed() {
        // Without hasAutoLoginTwo the activity closes at once and skips the dirty check. Otherwise
        // back proceeds only when the fragment is not dirty.
        if (!ContentQueries.LoginAccount.hasAutoLoginTwo(this)) {
            finish();
        } else if (!UIAction.isActivityFragmentDirty(this)) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.content_frame);
        // On recreation the fragment manager restores the earlier fragment, so adding only when
        // savedInstanceState is null avoids a second copy in content_frame.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_frame, createFragment(getIntent())).commit();
        }
        // The dialog is built after the fragment is added, so it sits over the share screen. A
        // touch outside it does not close it.
        if(MGBaseActivity.isLoggedOut(this)) {
            dialog = UIAction.createCustomDialog(this);
            dialog.setGravity(Gravity.CENTER);
            dialog.setMessageResId(R.string.share_un_login);
            dialog.setCanceledOnTouchOutside(false);
            // Both the dismiss listener and the OK button call finish, so the activity ends
            // however the dialog closes.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
            dialog.show();
        }
    }

    /**
     * Held as a field so the dialog outlives onCreate. It stays null when the user is logged in.
     */
    private AlertDialogExt dialog;

    @Override
    protected boolean isSkipAuth() {
        return true;
    }
}
