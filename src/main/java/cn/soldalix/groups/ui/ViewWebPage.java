/*
 * Hosts a WebPageFragment inside a base fragment activity and provides static helpers that write
 * launch options onto an Intent. createContentFragment builds the fragment from the activity's own
 * intent, so every extra written by these helpers travels with it. Most setters return the same
 * Intent, because Intent.putExtra returns its receiver, which lets calls be chained. Many helpers
 * are second names that delegate to another, so several names write one key and the last write for
 * a key wins.
 */
package cn.soldalix.groups.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import cn.soldalix.groups.ui.base.MGBaseFragmentActivity;
import cn.soldalix.groups.ui.fragment.WebPageFragment;
import cn.soldalix.groups.utils.UIAction;

/**
 * 显示网页
 *
 */
public class ViewWebPage extends MGBaseFragmentActivity  {
    @Override
    protected Fragment createContentFragment() {
        // Built from getIntent(), so options must be on the intent before the activity starts.
        return getWebPageFragment(getIntent());
    }

    @Override
    protected boolean isSkipAuth() {
        return true;
    }

    @Override
    public void onBackPressed() {
        // In landscape the back press is swallowed; only portrait orientation passes it to the
        // default handling.
        if (!UIAction.isLandscapeOrientation(this)) {
            super.onBackPressed();
        }
    }

    @Override
    protected boolean shouldRegisterFinishAction() {
        return true;
    }

    /**
     * Writes only the title and URL; every other option comes from the helpers below.
     */
    public static Intent createIntent(Context context, String title, String url) {
        Intent intent = new Intent(context, ViewWebPage.class);
        intent.putExtra("page_title", title);
        intent.putExtra("page_url", url);
        return intent;
    }

    /**
     * Like createIntent, plus read_count stored as an int extra.
     */
    public static Intent createIntentWithReadCount(Context context, String title, String url, int readCount) {
        Intent intent = new Intent(context, ViewWebPage.class);
        intent.putExtra("page_title", title);
        intent.putExtra("page_url", url);
        intent.putExtra("read_count", readCount);
        return intent;
    }

    public static void setAttachmentId(Intent intent, String attachmentId) {
        intent.putExtra("attachment_id", attachmentId);
    }

    public static void setBackFinishAction(Intent intent, boolean finishAction) {
        intent.putExtra("back_finish_action", finishAction);
    }

    public static WebPageFragment getWebPageFragment(Intent intent) {
        return createFragment(WebPageFragment.class, intent);
    }

    /**
     * Writes five keys at once. group_number is also written by setGroupNumber, so whichever call
     * runs later decides its value.
     */
    public static void putGroupExtras(Intent intent, String groupId, String groupNumber, String groupName, String groupType, String msgType) {
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_name", groupName);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_type", groupType);
        intent.putExtra("message_type", msgType);
    }

    public static void setAttachmentUri(Intent intent, Uri attachmentUri) {
        intent.putExtra("attachment_uri", attachmentUri);
    }

    public static Intent setShowProgress(Intent intent, boolean isShowProgress) {
        return intent.putExtra("is_show_progress", isShowProgress);
    }

    public static Intent setHideInitialBack(Intent intent, boolean isHide) {
        return intent.putExtra("hide_initial_back", isHide);
    }

    /**
     * Only ever sets the flag to true; no helper here writes false.
     */
    public static Intent disableCache(Intent intent) {
        return intent.putExtra("disable_cache", true);
    }

    public static Intent setDisplayModel(Intent intent, String displayModel) {
        return intent.putExtra("display_model", displayModel);
    }

    public static Intent setFromThirdApp(Intent intent, boolean isFromThirdApp) {
        return intent.putExtra("from_third_app", isFromThirdApp);
    }

    public static Intent disableLongClick(Intent intent) {
        return intent.putExtra("disable_long_click", true);
    }

    public static Intent setGroupNumber(Intent intent, String snumber) {
        return intent.putExtra("group_number", snumber);
    }

    /**
     * Sets take_token to true. enableCookies, configureIntent and applyWebSettings all delegate
     * here and write this same single flag.
     */
    public static Intent takeToken(Intent intent) {
        return intent.putExtra("take_token", true);
    }

    public static Intent setYear(Intent intent, String year) {
        return intent.putExtra("year", year);
    }

    public static Intent setYearBook(Intent intent, boolean isYearBook) {
        return intent.putExtra("year_book", isYearBook);
    }

    public static Intent setContactId(Intent intent, String contactId) {
        return intent.putExtra("contact_id", contactId);
    }

    // The names below are the ones the callers use; each writes the extras WebPageFragment reads.

    public static Intent newIntent(Context context, String title, String url) {
        // Gives the same result as createIntent.
        return createIntent(context, title, url);
    }

    /**
     * Writes only group_id and leaves the other group keys untouched, unlike putGroupExtras.
     */
    public static Intent withGroupId(Intent intent, String groupId) {
        return intent.putExtra("group_id", groupId);
    }

    public static Intent putGroupNumber(Intent intent, String groupNumber) {
        return setGroupNumber(intent, groupNumber);
    }

    /**
     * putGroupInfo and putAppExtras both delegate to putGroupExtras and write identical keys.
     */
    public static void putGroupInfo(Intent intent, String groupId, String groupNumber, String groupName, String groupType, String msgType) {
        putGroupExtras(intent, groupId, groupNumber, groupName, groupType, msgType);
    }

    public static void putAppExtras(Intent intent, String groupId, String groupNumber, String groupName, String groupType, String msgType) {
        putGroupExtras(intent, groupId, groupNumber, groupName, groupType, msgType);
    }

    /**
     * setFromApp and enableAppMode both write from_third_app; enableAppMode always writes true.
     */
    public static Intent setFromApp(Intent intent, boolean fromApp) {
        return setFromThirdApp(intent, fromApp);
    }

    public static Intent enableAppMode(Intent intent) {
        return setFromThirdApp(intent, true);
    }

    public static Intent enableCookies(Intent intent) {
        return takeToken(intent);
    }

    public static Intent configureIntent(Intent intent) {
        return takeToken(intent);
    }

    public static Intent applyWebSettings(Intent intent) {
        return takeToken(intent);
    }

    /** "need_header": the page's title bar. */
    public static Intent setShowTitle(Intent intent, boolean show) {
        return intent.putExtra("need_header", show);
    }

    /**
     * Shortcut for setShowTitle(intent, true). enableFullScreen writes false to the same
     * need_header key, so it changes only that flag.
     */
    public static Intent setShowTitle(Intent intent) {
        return setShowTitle(intent, true);
    }

    public static Intent enableFullScreen(Intent intent) {
        return setShowTitle(intent, false);
    }

    public static Intent disableMenu(Intent intent) {
        // Writes false under the key extra_show_right_buttom; no helper here sets it to true.
        return intent.putExtra("extra_show_right_buttom", false);
    }

    public static Intent setDisplay(Intent intent, String displayModel) {
        return setDisplayModel(intent, displayModel);
    }

    /**
     * Writes only is_show_progress; no other key is set.
     */
    public static Intent setFileMode(Intent intent, boolean showProgress) {
        return setShowProgress(intent, showProgress);
    }

    /**
     * setContentUri and setDownloadUri both store the Uri under attachment_uri.
     */
    public static void setContentUri(Intent intent, Uri attachmentUri) {
        setAttachmentUri(intent, attachmentUri);
    }

    public static void setDownloadUri(Intent intent, Uri attachmentUri) {
        setAttachmentUri(intent, attachmentUri);
    }

    /**
     * setFileId and setMessageId both store the string under attachment_id.
     */
    public static void setFileId(Intent intent, String attachmentId) {
        setAttachmentId(intent, attachmentId);
    }

    public static void setMessageId(Intent intent, String attachmentId) {
        setAttachmentId(intent, attachmentId);
    }
}
