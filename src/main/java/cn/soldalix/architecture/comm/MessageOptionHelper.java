/*
 * A singleton dispatcher shows an approve or deny dialog for the option that a message card holds
 * for the current user, and passes the choice to one registered callback. show reads the message
 * from the view's tag and uses findOpenOption to pick the user's first receiver entry that is
 * still open. The dialog buttons call the callback only if one is set when the button is tapped.
 * The callback lives on the one shared instance, so setCallback must run before a tap, and a later
 * call replaces it.
 */
package cn.soldalix.architecture.comm;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.model.MessageItem;
import cn.soldalix.groups.utils.StringUtils;

import java.util.List;

/**
 * The options of a message card that are given to its receivers one by one (type 1234): the
 * current user approves or denies the option given to him.
 */
public class MessageOptionHelper {

    public static class Dispatcher {

        /**
         * Created lazily by getInstance; the method is synchronized so that concurrent first calls
         * get the same object.
         */
        private static Dispatcher instance;

        /**
         * Read when a button is tapped, not when the dialog opens, so a callback set or replaced
         * while the dialog is showing is the one that hears the choice. If it is null, the choice
         * is dropped.
         */
        private Callback callback;

        public interface Callback {
            void onOptionApprove(MessageItem item, MessageItem.Receiver option);

            /**
             * The message id and type arrive unpacked, as well as the whole item.
             */
            void onOptionDeny(String msgId, String approvalType, MessageItem.Receiver option, MessageItem item);
        }

        public static synchronized Dispatcher getInstance() {
            if (instance == null) {
                instance = new Dispatcher();
            }
            return instance;
        }

        public void setCallback(Callback callback) {
            this.callback = callback;
        }

        /**
         * The view's tag is the message. Nothing shows in preview, for a visitor without a user id,
         * or when no open option ("4" approved and "5" denied are closed) is given to the user.
         */
        public void show(Fragment fragment, Activity activity, View v, String userId, String groupNumber,
                         String schoolId, String classId, String groupType, String userType, boolean preview,
                         boolean manager, boolean approvalClick, Uri uri, int category) {
            // The instanceof test also guards the cast on the next line, so a null tag or a tag of
            // another type ends here.
            if (preview || activity == null || StringUtils.isEmpty(userId) || !(v.getTag() instanceof MessageItem)) {
                return;
            }
            final MessageItem item = (MessageItem) v.getTag();
            // For example, with receivers [(u1, "4"), (u1, "2")] and user u1, the second entry is
            // returned.
            final MessageItem.Receiver option = findOpenOption(item.getReceivers(), userId);
            if (option == null) {
                return;
            }
            new AlertDialog.Builder(activity)
                    .setMessage(R.string.message_option_approve_tip)
                    .setPositiveButton(R.string.message_option_approve, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (callback != null) {
                                callback.onOptionApprove(item, option);
                            }
                        }
                    })
                    .setNegativeButton(R.string.message_option_deny, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (callback != null) {
                                // The message's type is what goes out as approvalType.
                                callback.onOptionDeny(item.getMsgId(), item.getType(), option, item);
                            }
                        }
                    })
                    .show();
        }

        /**
         * userId must be non-null because equals is called on it; show passes only a non-empty id.
         * A receiver with a null status counts as open.
         */
        static MessageItem.Receiver findOpenOption(List<MessageItem.Receiver> receivers, String userId) {
            if (receivers == null) {
                return null;
            }
            for (MessageItem.Receiver r : receivers) {
                // The first matching entry wins, so a user listed twice gets only the earlier open
                // one.
                if (userId.equals(r.getUserId()) && !"4".equals(r.getStatus()) && !"5".equals(r.getStatus())) {
                    return r;
                }
            }
            return null;
        }
    }
}
