/*
 * A version of the main screen for the open version. It swaps in the left menu and home tab
 * fragments, turns off the floating layer, NFC filters, group receiver and group info refresh, and
 * loads the group list through OpenVersionManager. After onCreate it posts a one-off check that
 * shows a stored kick-out message in a dialog that cannot be cancelled.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.AppPreferences;
import cn.soldalix.groups.logic.OpenVersionManager;
import cn.soldalix.groups.logic.loader.AbstractItemLoader;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.fragment.BaseListFragment;
import cn.soldalix.groups.ui.fragment.CardMessageListFragment;
import cn.soldalix.groups.ui.fragment.HomeTabFragment;
import cn.soldalix.groups.ui.fragment.LeftMenuFragment;
import cn.soldalix.groups.utils.AlertDialogExt;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

//OpenVersion start
public class OVStart extends Main {

	private TextView titleView;
	private AlertDialogExt tipDialog;
	private  OpenVersionManager  loader;

	@Override
	protected BaseListFragment createLeftMenuFragment() {
		return LeftMenuFragment.newInstance();
	}

	@Override
	protected CardMessageListFragment createCardMessageListFragment() {
		return new HomeTabFragment();
	}

	private void initTitleGesture(){
		if (isFinishing()) {
			return;
		}
		String message = AppPreferences.getKickOutMessage(this);
		if (StringUtils.isEmpty(message)) {
			return;
		}
		tipDialog = UIAction.createCustomDialog(this);
		UIAction.setDialogNonCancelable(tipDialog);
		tipDialog.setTitle(R.string.tip);
		tipDialog.setMessage(message);
		// Button -1 is the positive button. Only pressing it clears the stored message, so the
		// dialog comes back on each launch until it is confirmed.
		tipDialog.setButton(-1, getString(R.string.ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				AppPreferences.clearKickOutMessage(OVStart.this);
			}
		});
		tipDialog.show();
	}

	@Override
	protected synchronized void refreshGroupInfo() {

    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
      	// Created before super.onCreate so that loadGroupDetail finds it even if the base setup
      	// calls that method.
      	loader = new OpenVersionManager(getApplicationContext());
		super.onCreate(savedInstanceState);
		titleView = getTitleText();
		// An empty title falls back to the app name.
		if(null != titleView && titleView.length() <1){
			titleView.setText(R.string.app_name);
		}
		 // Posted so the dialog is built after onCreate returns; initTitleGesture checks
		 // isFinishing because the activity may close first.
		 new Handler().post(new Runnable() {
			 @Override
			 public void run() {
				 initTitleGesture();
			 }
		 });
	}

	@Override
	protected void registerGroupReceiver() {

	}

	@Override
	protected void initFloatingLayer() {

	}

	@Override
	protected void updateFloatingContact(boolean emergency) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The dialog is dismissed if it is still showing when the activity is destroyed.
		if (tipDialog != null && tipDialog.isShowing()) {
			tipDialog.dismiss();
		}
	}
	@Override
	protected synchronized void loadGroupDetail() {
		// A null listener is passed, so the result of the request is not handled here.
		loader.requestGroupList(getToken(),(Response.ResponseListener) null);
	}
	public static Intent createIntent(Context context) {
		return new Intent(context, OVStart.class)
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	}
	@Override
	public void updateGroupInfo(AbstractItemLoader.ChatCallback chatbg, String bgUrl, String bgColor, String newIcon, String icon, String count, boolean align) {
		super.updateGroupInfo(chatbg, bgUrl, bgColor, newIcon, icon, count, align);
		// Without a background URL, the title goes back to the app name; the right title image is
		// hidden in every case.
		if(bgUrl == null){
			if(null != titleView) {
				titleView.setText(R.string.app_name);
			}
		}
		getRightTitleImage().setVisibility(View.GONE);
	}
	@Override
	protected boolean isFloatingLayerEnabled() {
		return false;
	}

	@Override
	protected boolean isOpenVersion() {return true;}

	@Override
	protected void setupNfcFilters() {

	}

}
