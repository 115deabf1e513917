/*
 * Scans an ISBN or ISSN code, looks it up through BookLogic, and opens a detail page or an info
 * page for the result. handleScanResult stores the code, shows a loading state, and uses the
 * periodical lookup for messageType "135301", "135302" or "135306" and the book lookup for
 * everything else. handleResponse handles the book answer under id 7966 and the periodical answer
 * under id 7967. For the entry types a missing result is replaced by an empty item, while the
 * other types close the page, and the scanned code is written onto the item before it is passed on
 * as JSON.
 */
package cn.soldalix.architecture.scancode;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.BookLogic;
import cn.soldalix.groups.logic.transport.data.BookPage;
import cn.soldalix.groups.logic.transport.data.PeriodicalPage;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.Collection;
import java.util.List;

import cn.soldalix.architecture.scan.QrCodeScanFragment;

@FragmentName("ScanISBNFragment")
public class ScanISBNFragment extends QrCodeScanFragment {

    /**
     * Read from the group_id argument in onCreate; groupNumber, groupName and messageType are
     * inherited fields.
     */
    private String groupId;
    /**
     * The last scanned code; handleScanResult sets it and handleResponse writes it onto the result
     * as ISBN or ISSN.
     */
    private String isbn;
    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        Request request = response.getRequestInfo();
        int requestId = request.getRequestId();
        if (7966 == requestId) {
            dismissLoading();
            BookPage bookPage = (BookPage) response.getData();
            // A null page or any code other than 1 shows the server message and closes the page.
            if (bookPage == null || 1 != bookPage.getCode()) {
                UIAction.showResponseMessage(this, getActivity(), response, 0);
                finishSelf();
                return;
            }
            BookPage.BookInfo  bookInfo=bookPage.getBook();
            //没有详情时取列表中的第一条
            if(bookInfo==null){
                // A null or empty list leaves bookInfo null.
                List<BookPage.BookInfo> bookList=bookPage.getBookList();
                if (Utility.isCollectionNotEmpty((Collection) bookList)) {
                    bookInfo=bookList.get(0);
                }
            }
            if("115006".equals(messageType) || "115002".equals(messageType)){ //新增或者接收捐赠
                // For "115006" and "115002" a missing book becomes a new empty BookInfo that
                // carries only the ISBN; any other type closes the page when no book was found.
                if(bookInfo==null) {
                    bookInfo = new BookPage.BookInfo();
                }
            }else{
                if(bookInfo==null){
                    finishSelf();
                    return;
                }
            }
            // The scanned code replaces any ISBN the server returned.
            bookInfo.setIsbn(isbn);
            Intent intent=null;
            // "115008" goes to the detail page; every other type goes to the info page along with
            // the group fields.
            if("115008".equals(messageType)){
                intent = NormalActivity.newBookDetailIntent(getActivity(),bookInfo.toJson(),messageType);
            }else{
                intent = NormalActivity.newBookInfoIntent(getActivity(), bookInfo.toJson(), groupId, groupNumber, groupName, messageType);
            }
            startPage(intent);
        } else if (7967 == requestId) {
            dismissLoading();
            PeriodicalPage periodicalPage= (PeriodicalPage) response.getData();
            if (periodicalPage == null || 1 != periodicalPage.getCode()) {
                UIAction.showResponseMessage(this, getActivity(), response, 0);
                finishSelf();
                return;
            }
            PeriodicalPage.Periodical periodical=periodicalPage.getPeriodical();
            // "135301" and "135302" get an empty Periodical when none was found; "135306" closes
            // the page instead.
            if("135301".equals(messageType) || "135302".equals(messageType)){
                if(periodical==null){
                    periodical = new PeriodicalPage.Periodical();
                }
            }else{
                if(periodical==null){
                    finishSelf();
                    return;
                }
            }
            // The ISSN is taken from the same isbn field that the scan stored.
            periodical.setIssn(isbn);
            Intent intent = null;
            if("135306".equals(messageType)){
                intent = NormalActivity.newBookDetailIntent(getActivity(),Utility.toJsonString(periodical),messageType);
            }else{
                intent = NormalActivity.newBookInfoIntent(getActivity(),Utility.toJsonString(periodical), groupId, groupNumber, groupName, messageType);
            }
            startPage(intent);
        } else {
            super.handleResponse(response);
        }
    }
    @Override
    protected int getTitleResId(){
        // "115006" and "135301" share the warehousing title; "115008", "135306", null and any
        // other value fall through to the query title.
        if("115006".equals(messageType) || "135301".equals(messageType)){
            return R.string.warehousing_title;
        }else if("115002".equals(messageType)){
            return R.string.alms_book_title;
        }else if("135302".equals(messageType)){
            return R.string.book_donate;
        }
        return R.string.title_query;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if(bundle!=null){
            groupId = bundle.getString("group_id");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // "115008" and "135306" hide the please_view block, and the three periodical types replace
        // the scan hint with the ISSN hint.
        if ("115008".equals(messageType) || "135306".equals(messageType)) {
            LinearLayout please_view = view.findViewById(R.id.please_view);
            please_view.setVisibility(View.GONE);
        }
        if("135302".equals(messageType)  || "135306".equals(messageType) || "135301".equals(messageType)){
            TextView scanHintView = view.findViewById(R.id.scan_hint);
            scanHintView.setText(R.string.periodical_scan_issn_hint);
        }
    }

    @Override
    protected void handleScanResult(String text) {
        // The code is stored before the request is sent so that handleResponse can write it onto
        // the result.
        isbn=text;
        showLoadingRes(R.string.loading_data, false);
        showLoadingData();
        initHandler();
        // The three periodical types look up by ISSN; any other messageType, null included, looks
        // up by ISBN.
        if("135306".equals(messageType) || "135301".equals(messageType) || "135302".equals(messageType)){
            new BookLogic(MGApp.getInstance()).requestPeriodicalDetailByIssn(isbn, createWeakResponseListener());
        }else {
            new BookLogic(MGApp.getInstance()).requestBookDetailByIsbn(isbn, createWeakResponseListener());
        }
    }
    @Override
    protected int getScanLayoutId() {

        return R.layout.scan_isbn_code;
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
