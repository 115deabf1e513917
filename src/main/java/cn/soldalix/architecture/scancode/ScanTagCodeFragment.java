/*
 * Scans a tag code to attach to an item that is passed in as JSON. onCreate parses the "text"
 * argument into a periodical when the message type is 135301 or 135302, and into book info
 * otherwise. handleScanResult then writes the scanned code into that object as its RFID or target
 * code and opens the edit screen with the object re-serialized. Responses to request 7944 instead
 * turn returned book info into a book-info screen, and any failure there reports the response and
 * closes.
 */
package cn.soldalix.architecture.scancode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.architecture.scan.QrCodeScanFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.BookPage;
import cn.soldalix.groups.logic.transport.data.PeriodicalPage;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.fragment.AlmsBookEditFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

@FragmentName("ScanRFIDFragment")
public class ScanTagCodeFragment extends QrCodeScanFragment {

    private String text;
    private BookPage.BookInfo tagInfo;
    private PeriodicalPage.Periodical rfidInfo;

    /**
     * Builds the intent that opens this screen; tag is stored as "text", the item JSON that
     * onCreate parses, and "scan_result" is set to true.
     */
    public static Intent newIntent(Context context, String tag, String groupId, String groupNumber, String groupName, String msgFrag) {
        Intent intent = BaseFragment.createIntent(context, ScanTagCodeFragment.class);
        intent.putExtra("scan_result", true);
        intent.putExtra("text", tag);
        intent.putExtra("group_id", groupId);
        intent.putExtra("group_number", groupNumber);
        intent.putExtra("group_name", groupName);
        intent.putExtra("message_type", msgFrag);
        return intent;
    }

    /**
     * 消息类型为 135301 或 135302 时按 RFID 信息处理
     */
    private boolean initBeepSound() {
        return "135301".equals(messageType) ||
                "135302".equals(messageType);
    }

    @Override
    protected String getScanText() {
        return "";
    }

    @Override
    protected void handleResponse(Response response) {
        // The base class sees every response first; only request 7944 is handled further here.
        super.handleResponse(response);
        switch (response.getRequestInfo().getRequestId()) {
            case 7944:
                dismissLoading();
                BookPage book = (BookPage) response.getData();
                if (book != null && 1 == book.getCode()) {
                    BookPage.BookInfo info = book.getBook();
                    // A success reply without book info closes the screen without opening
                    // anything.
                    if (info == null) {
                        finishSelf();
                        return;
                    }
                    String entryValues = info.toJsonString();
                    Intent i = NormalActivity.createBookInfoIntent(getActivity(), entryValues, messageType);
                    handleScanResult(i);
                } else {
                    UIAction.showResponseMessage(this, getActivity(), response, 0);
                    finishSelf();
                    return;
                }

                break;
        }

    }

    @Override
    protected void handleScanResult(String text) {
        if (StringUtils.isEmpty(text)) {
            return;
        }
        // Codes shorter than 24 characters are rejected with a toast and the screen closes; a
        // 23-character scan fails here, while a 24-character one goes on.
        if (text.length() < 24) {
            showToastText(R.string.tag_code_error);
            finishSelf();
            return;
        }
        // onCreate fills only one of these, using the same type test that is applied below; when
        // neither is set, the scan is dropped without closing the screen.
        if (tagInfo == null && rfidInfo == null) {
            return;
        }

        Intent intent = null;
        // RFID message types update the periodical's rfid and other types update the book's target
        // code; the object then goes back to JSON for the edit screen.
        if (initBeepSound()) {
            rfidInfo.setRfid(text);
            intent = AlmsBookEditFragment.newIntent(getActivity(), Utility.toJsonString(rfidInfo), messageType);
        } else {
            tagInfo.setTargetCode(text);
            intent = AlmsBookEditFragment.newIntent(getActivity(), Utility.toJsonString(tagInfo), messageType);
        }
        handleScanResult(intent);


    }

    @Override
    protected int getScanLayoutId() {
        return R.layout.scan_tag_code;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            text = bundle.getString("text");
            bundle.getString("group_id");
        }
        // Missing arguments leave text null, which closes the screen.
        if (StringUtils.isEmpty(text)) {
            finishSelf();
        }
        if (initBeepSound()) {
            rfidInfo = Utility.fromJsonString(text, PeriodicalPage.Periodical.class);
        } else {
            tagInfo = Utility.fromJsonString(text, BookPage.BookInfo.class);
        }

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }


}
