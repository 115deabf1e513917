/*
 * Handles an NFC tech-discovered intent for a quick evaluation punch. onCreate reads the tag id,
 * starts NfcTagTask on a new thread and then finishes at once, whether or not a task was started.
 * The task hex-encodes the id, calls punchVcardEvaluate and branches on the response code. Code 14
 * shows a toast. Code 0, and code 1 without a stored message, open the quick evaluation screen for
 * the first group that qualifies. Code 1 with a message passes the message to buildMessageQuery
 * and then opens the main screen at the message's group.
 */
package cn.soldalix.groups.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Bundle;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.VCardLogic;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.data.GroupInitResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.ui.base.MGBaseActivity;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("Registered")
public class NfcStart extends MGBaseActivity {

    /**
     * The task holds the application context from onCreate, so it can keep running after the
     * activity has finished.
     */
    private static class NfcTagTask implements Runnable {
        private Context context;
        private byte[] tagId;
        private String userId;

        private NfcTagTask(Context context, byte[] tagId, String userId) {
            this.context = context;
            this.tagId = tagId;
            this.userId = userId;
        }

        @Override
        public void run() {
            final String tagIdStr = bytesToHex(tagId, 0, tagId.length);
            VCardLogic cardLogic = new VCardLogic(context);
            // This is a blocking call made on the worker thread. A null response ends the task
            // with no feedback.
            GroupInitResp response = cardLogic.punchVcardEvaluate(tagIdStr, userId, null);
            if (response != null) {
                int code = response.getCode();
                if (code == 14) {
                    // Toasts are posted to the main thread because this task runs on a background
                    // thread.
                    MGApp.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showShort(context, R.string.nfc_start_err_unbind_card);
                        }
                    });
                    return;
                }
                if (code == 0) {
                    List<GroupRelationInfo> infoList = response.getGroupRelations();
                    if (infoList == null || infoList.isEmpty()) {
                        return;
                    }
                    // On code 0, the server message is passed on as err_msg and no categories are
                    // passed.
                    dispatchToGroup(infoList, null, userId, response.getMsg());
                    return;
                }
                // Codes other than 0, 1 and 14 are ignored.
                if (code != 1) {
                    return;
                }
                Message m = response.getMessageData();
                List<GroupRelationInfo> infoList = response.getGroupRelations();
                List<CategoryResp.Category> categories = response.getCategories();
                String myUserId = userId;
                // Without a message id (null or at most 0), the task needs group relations and a
                // non-null first category before it opens the quick evaluation page.
                if (m == null || m.getId() == null || m.getId() <= 0) {// 跳转到评价快捷页
                    if (infoList == null || infoList.isEmpty() || categories == null || categories.isEmpty() || categories.get(0) == null) {
                        return;
                    }
                    dispatchToGroup(infoList, categories, myUserId, null);
                    return;
                }

                // 跳转到群组同时保存消息
                if (isNotCurrentUser(myUserId)) {
                    return;
                }
                // The message's group number tells Main which group to open.
                final String groupNumber = m.getGroupIdValue();
                if (StringUtils.isEmpty(groupNumber)) {
                    return;
                }
                ArrayList<Message> ml = new ArrayList<>(1);
                ml.add(m);
                MessageManager messageManager = MessageManager.getInstance(context);
                // The single message goes to buildMessageQuery under the current user before Main
                // is started.
                messageManager.buildMessageQuery(ml, myUserId, null,
                        null, null, null, null,
                        false, false, false, true, null);

                Intent intent = Main.newIntent(context, false);
                intent.putExtra("target_group_number", groupNumber);
                // NEW_TASK is needed because an application context, not an activity, starts this
                // screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                MGApp.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showLong(context, R.string.publish_evaluate_quickly_save_successful);
                    }
                });
            }
        }

        /**
         * Walks the relations in order and starts the evaluation screen for the first one that
         * passes every check, then returns. If none passes, nothing opens. A relation is skipped
         * when it is null, when its user id is empty or equals the current user, when its name or
         * group id is empty, when the group app record for "1005" is not enabled, or when the
         * current user's type in that group is neither "1" nor "2". The loop stops as soon as the
         * logged-in user no longer matches myUserId.
         */
        private void dispatchToGroup(List<GroupRelationInfo> gl, List<CategoryResp.Category> categories, String myUserId, String msg) {
            for (GroupRelationInfo g : gl) {
                if (isNotCurrentUser(myUserId)) {
                    return;
                }
                if (g == null) {
                    continue;
                }
                String userId2 = g.getUserId();
                if (StringUtils.isEmpty(userId2) || StringUtils.equals(userId2, myUserId) || StringUtils.isEmpty(g.getName())) {
                    continue;
                }
                String groupId = g.getGroupId();
                if (StringUtils.isEmpty(groupId)) {
                    continue;
                }
                boolean validGroup = ContentQueries.GroupAppRecord.isAppEnabled(context, groupId, "1005", myUserId, "1");
                if (!validGroup) {
                    continue;
                }
                String userType = ContentQueries.Member.queryUserType(context, groupId, myUserId, myUserId);
                if (!"1".equals(userType) && !"2".equals(userType)) {
                    continue;
                }

                // 跳转到评价界面
                if (isNotCurrentUser(myUserId)) {
                    return;
                }
                // Only the matched relation is passed on, as a one-element list.
                ArrayList<GroupRelationInfo> groupRelationInfos = new ArrayList<>(1);
                groupRelationInfos.add(g);

                // If the relation has no group name, the name stored locally for that group id is
                // used instead.
                String groupName = g.getGroupName();
                if (StringUtils.isEmpty(groupName)) {
                    groupName = ContentQueries.GroupInfo2.queryNameByNumber(context, ContentUris2.GroupUris.CONTENT_URI, groupId, myUserId);
                }
                Intent intent = PublishEvaluationQuickly.createIntent(context,
                        groupName, groupId, "1005", groupRelationInfos, categories);
                // On the code 1 path msg is null, so err_msg can be null.
                intent.putExtra("err_msg", msg);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
                return;
            }
        }

        /**
         * Returns true when nobody is logged in, or when the logged-in user is not the one who
         * read the tag. It is checked repeatedly because the session can change while the
         * background task runs.
         */
        private boolean isNotCurrentUser(String userId) {
            return UserInfo.getInstance().getLoginAccountName() == null
                    || !StringUtils.equals(UserInfo.getInstance().getUserId(), userId);
        }
    }

    /**
     * Writes two lowercase hex digits per byte, then uppercases the whole string. Example: bytes
     * 0x0A and 0xFF become "0aff" and then "0AFF". offset + len must stay inside the array.
     */
    static String bytesToHex(byte[] in, final int offset, final int len) {
        String result = "";
        for (int i = 0; i < len; i++) {
            result += String.format("%02x", in[i + offset]);
        }
        return result.toUpperCase();
    }

    @Override
    protected boolean skipLoginCheck() {
        return true;
    }

    // 快捷评价打卡
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction())
                && UserInfo.getInstance().getLoginAccountName() != null) {
            byte[] id = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
            if (id != null && id.length > 0) {
                // The current user id is captured now so the task can detect a later account
                // switch.
                new Thread(new NfcTagTask(getApplicationContext(), id, getCurrentUserId())).start();
            }
        }
        // The activity always finishes here; it shows no UI of its own.
        finish();
    }
}
