/*
 * Hosts ReadMemberFragment for the readers of a message. createIntent stores the message id, group
 * number and type, and setters add a recite flag, a sub-title and a notice-apply flag. The aliases
 * at the end only forward to those setters, so several of them write the same extra.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.ReadMemberFragment;

/**
 * 阅读人员
 * 
 */
public class ReadMember extends MGBaseFragmentActivity {

    @Override
    protected Fragment createContentFragment() {
        return createFragment(getIntent());
    }

    public static ReadMemberFragment createFragment(Intent intent) {
        return MGBaseFragmentActivity.createFragment(ReadMemberFragment.class, intent);
    }

    public static Intent createIntent(Context context, String messageId, String groupNumber, String type) {
        Intent i = new Intent(context, ReadMember.class);
        i.putExtra("msg_id", messageId);
        i.putExtra("group_number", groupNumber);
        i.putExtra("type", type);
        return i;
    }

    /**
     * Stored under "IS_RECITE"; setShowParent writes the same key.
     */
    public static void setRecite(Intent i, boolean isRecite){
        i.putExtra("IS_RECITE", isRecite);
    }

    public static void setSubTitle(Intent i, String title) {
        i.putExtra("sub_title", title);
    }

    public static void setNoticeApply(Intent i, boolean flag) {
        i.putExtra("notice_is_apply", flag);
    }
    // The names below are the ones the callers use; each writes the extras of the helper it calls.

    public static Intent newIntent(Context context, String messageId, String groupNumber, String type) {
        return createIntent(context, messageId, groupNumber, type);
    }

    /**
     * This writes "IS_RECITE"; there is no separate show-parent extra.
     */
    public static void setShowParent(Intent i, boolean isRecite) {
        setRecite(i, isRecite);
    }

    /** The page of a "url" message is named in the header ("sub_title"). */
    public static void setUrl(Intent i, String title) {
        setSubTitle(i, title);
    }

    /**
     * Writes the same "sub_title" extra as setUrl and setSubTitle, so whichever is called last
     * wins.
     */
    public static void setReadUrl(Intent i, String title) {
        setSubTitle(i, title);
    }

    /**
     * setFromNotice and setIsVote both write "notice_is_apply", so setting one overwrites the
     * other.
     */
    public static void setFromNotice(Intent i, boolean flag) {
        setNoticeApply(i, flag);
    }

    public static void setIsVote(Intent i, boolean flag) {
        setNoticeApply(i, flag);
    }
}
