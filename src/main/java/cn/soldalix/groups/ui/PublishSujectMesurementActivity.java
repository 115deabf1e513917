/*
 * Hosts PublishSujectMesurementFragment for a group and a value type, and feeds it NFC card ids.
 * createNfcPendingIntent sends tag dispatch back to this same activity as single-top, so tags
 * arrive in onNewIntent. There the id is hex-encoded and handed to the fragment's onNfcTagRead.
 */
package cn.soldalix.groups.ui;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.utils.UIAction;

/**
 * 发布度量、按照积分值类型，NFC卡号在onNewIntent取出
 * 
 */
public class PublishSujectMesurementActivity extends MGBaseFragmentActivity {
    @Override
    protected Fragment createContentFragment() {
        // The reference is kept so onNewIntent can pass it tag ids; it is null until this method
        // runs.
        fragment = createFragment(PublishSujectMesurementFragment.class, getIntent());
        return fragment;
    }

    /**
     * Encodes each byte as two hex digits and uppercases the result. Example: bytes 0x1B and 0x02
     * become "1B02".
     */
    static String bytesToHex(byte[] in, final int offset, final int len) {
        String result = "";
        for (int i = 0; i < len; i++) {
            result += String.format("%02x", in[i + offset]);
        }
        return result.toUpperCase();
    }

    private PublishSujectMesurementFragment fragment;

    public static Intent createIntent(Context context, String groupName, int type, String gno) {
        Intent i = new Intent(context, PublishSujectMesurementActivity.class);
        i.putExtra("group_number", gno);
        i.putExtra("group_name", groupName);
        i.putExtra("type", type);
        return i;
    }


    @Override
    public void onBackPressed() {
        if (!UIAction.isActivityFragmentDirty(this)) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Tags are ignored when the action is not tech-discovered or when nobody is logged in.
        if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction())
                && UserInfo.getInstance().getLoginAccountName() != null) {
            byte[] id = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
            if (id != null && id.length > 0) {
                String tagId = bytesToHex(id, 0, id.length);
                if (fragment != null)
                    fragment.onNfcTagRead(tagId);
            }
        }
    }
    @Override
    protected PendingIntent createNfcPendingIntent() {
        Intent intent = new Intent(this, PublishSujectMesurementActivity.class);
        // SINGLE_TOP delivers the tag to the running instance's onNewIntent instead of stacking a
        // new copy of the activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return PendingIntent.getActivity(this, 0, intent, 0);
    }
}
