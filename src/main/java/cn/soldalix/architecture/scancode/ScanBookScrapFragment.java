/*
 * Scans a tag code, rejects any shorter than 24 characters, asks BookLogic for the matching book
 * and opens the book detail page for it. handleScanResult checks the text and passes it to
 * parseQueryParams, which creates the bookLogic field on first use and sends the request. The
 * answer reaches handleResponse, which either shows the server message and closes the page, or
 * starts the detail page with the book as JSON plus messageType. The page title also depends on
 * messageType.
 */
package cn.soldalix.architecture.scancode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.architecture.scan.QrCodeScanFragment;
import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.BookLogic;
import cn.soldalix.groups.logic.transport.data.BookPage;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

@FragmentName("ScanBookScrapFragment")
public class ScanBookScrapFragment extends QrCodeScanFragment {
    /**
     * Builds the intent that hosts this fragment, storing the group fields and the message type as
     * string extras and scan_result as true; each argument is stored as given, null included.
     */
    public static Intent newIntent(Context context, String groupId, String groupNumber, String groupName, String messageType) {
        Intent intent = createIntent(context, ScanBookScrapFragment.class);
        intent.putExtra("scan_result", true);
        intent.putExtra("group_id",groupId);
        intent.putExtra("group_number",groupNumber);
        intent.putExtra("group_name",groupName);
        intent.putExtra("message_type",messageType);
        return intent;
    }
    /**
     * Sends the whole scanned text, unchanged, to requestBookDetailByRfid, with a
     * WeakRefResponseListener wrapped around this fragment.
     */
    private void parseQueryParams(String url) {
        // The BookLogic is built with the MGApp instance the first time a valid code is scanned
        // and is reused for later scans.
        if(bookLogic==null) {
            bookLogic = new BookLogic(MGApp.getInstance());
        }
        bookLogic.requestBookDetailByRfid(url, new WeakRefResponseListener(this));
    }

    @Override
    protected void handleResponse(Response response) {
        // A response can arrive after the fragment is detached; in that case no view or activity
        // is touched.
        if (!isAdded()) {
            return;
        }
        int requestId = response.getRequestInfo().getRequestId();
        // Only request id 7950 is handled here; every other id falls through to the superclass.
        if (7950 == requestId) {

            dismissLoading();
            BookPage bookPage = (BookPage) response.getData();
            // A null page or any code other than 1 counts as a failure: the response message is
            // shown and the page closes.
            if (bookPage == null || 1 != bookPage.getCode()) {
                UIAction.showResponseMessage(this, getActivity(), response, 0);
                finishSelf();
                return;
            }
            BookPage.BookInfo bookInfo = bookPage.getBook();
            // A successful page with no book also closes the page, but with no message.
            if(bookInfo==null){
                finishSelf();
                return;
            }
            // The detail page gets the same messageType this scan page was opened with.
            Intent intent = NormalActivity.newBookDetailIntent(getActivity(),bookInfo.toJson(),messageType);
            startPage(intent);
        } else {
            super.handleResponse(response);
        }
    }
    @Override
    protected int getTitleResId() {
        // Only "115007" picks the book title; any other value, null included, picks the journal
        // title, and the constant-first equals keeps null from throwing.
        if("115007".equals(messageType)){
            return  R.string.book_scrap;
        }else{
            return R.string.journal_scrap;
        }
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
    @Override
    protected void handleScanResult(String text) {
        // An empty scan is ignored and the scanner stays open.
        if(StringUtils.isEmpty(text)){
            return;
        }
        // 标签码至少 24 位
        if(text.length()< 24){
            // A short code shows an error toast and closes the page instead of waiting for another
            // scan; for example, a 13-character barcode ends the page here.
            showToastText(R.string.tag_code_error);
            finishSelf();
            return;
        }
        parseQueryParams(text);
    }

    /**
     * Null until the first valid scan, when parseQueryParams creates it.
     */
    private BookLogic bookLogic;

    @Override
    protected int getScanLayoutId() {

        return R.layout.scan_rfid_book_scrap;
    }

    @Override
    protected String getScanText() {
        return "";
    }

    @Override
    protected String getScanTipText() {
        return "";
    }
}
