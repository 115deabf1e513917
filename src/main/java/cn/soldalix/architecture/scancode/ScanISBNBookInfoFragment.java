/*
 * Shows the cover of a scanned book or periodical and the current user's name, then opens either
 * the detail page or the tag-code scan page. The item arrives as JSON in the text argument and
 * onCreate parses it into bookInfo or warehouseInfo according to messageType; isWarehouseType then
 * decides which of the two every later step reads. onActivityCreated builds the cover image
 * options and calls showCover, which shows the logo and then calls loadBookRecord to put the
 * current user id on the item. Edits that come back from the detail page under request code 0
 * replace bookInfo and redraw the cover.
 */
package cn.soldalix.architecture.scancode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.transport.data.BookPage;
import cn.soldalix.groups.logic.transport.data.PeriodicalPage;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

@FragmentName("ScanISBNBookInfoFragment")
public class ScanISBNBookInfoFragment extends BaseFragment2 implements View.OnClickListener {
    private TextView titleView;
    private ImageView coverView;
    private String groupId;
    private String groupNumber;
    private String messageType;
    private String groupName;
    /**
     * Set only when messageType is not a periodical type; stays null when the text argument is
     * missing or empty.
     */
    private BookPage.BookInfo bookInfo;
    /**
     * Set instead of bookInfo when isWarehouseType is true.
     */
    private PeriodicalPage.Periodical warehouseInfo;
    /**
     * Built in onActivityCreated; showCover uses it, so covers are shown only from that point on.
     */
    private DisplayImageOptions imageOptions;

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.scan_isbn_book_info, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 封面显示选项
        DisplayImageOptions.Builder builder = ImageLoaderUtils.DisplayOptionsFactory.newOptionsBuilder();
        // Memory and disk caching are both on, and the loading, empty-URI and failure states all
        // show the default book image.
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        builder.imageScaleType(ImageScaleType.EXACTLY);
        builder.showImageOnLoading(R.drawable.bg_book_default);
        builder.showImageForEmptyUri(R.drawable.bg_book_default);
        builder.showImageOnFail(R.drawable.bg_book_default);
        imageOptions = builder.build();
        showCover();
    }

    private void showCover(){
        // The item chosen by isWarehouseType is read here without a null check, so the fragment
        // expects a non-empty text argument that parses.
        ImageLoaderUtils.displayResolved(coverView, isWarehouseType() ? warehouseInfo.getLogo() : bookInfo.getLogo(), imageOptions, null, R.drawable.bg_book_default);
        loadBookRecord();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case 0://info details
                // The returned text is parsed as a book and replaces bookInfo; an empty text or a
                // parse that yields null keeps the old value and skips the redraw.
                if (resultCode == Activity.RESULT_OK) {
                    String updateText = intent.getStringExtra("text");
                    if (StringUtils.isNotEmpty(updateText)) {
                        bookInfo = BookPage.BookInfo.parseBookInfo(updateText);
                        if (bookInfo != null) {
                            showCover();
                        }
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, intent);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_right_btn) {
            // The current item, including the fromUserId set in loadBookRecord, is passed as JSON
            // to the tag-code scan page together with the group fields and messageType.
            String json= isWarehouseType() ? Utility.toJsonString(warehouseInfo) : Utility.toJsonString(bookInfo);
            Intent intent = ScanTagCodeFragment.newIntent(getActivity(),json, groupId, groupNumber, groupName,messageType);
            startPage(intent);

        } else if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();

        } else if (id == R.id.icon) {
            // When the item for the current type is missing, a tap on the cover does nothing.
            if (isWarehouseType() ? warehouseInfo == null : bookInfo == null) {
                return;
            }
            String json= isWarehouseType() ? Utility.toJsonString(warehouseInfo) : Utility.toJsonString(bookInfo);
            Intent intent = NormalActivity.newBookDetailIntent(getActivity(),json,messageType);
            // Started for a result with request code 0, so edits made on the detail page come back
            // through onActivityResult.
            startActivityForResult(intent,0);

        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String json=null;
        Bundle arg=getArguments();
        // Every argument is optional: with no bundle all fields stay null and the text stays
        // empty.
        if(arg!=null){
            groupId=arg.getString("group_id");
            groupNumber=arg.getString("group_number");
            messageType=arg.getString("message_type");
            groupName=arg.getString("group_name");
            json=arg.getString("text");
        }
        // With no text, neither item is parsed and both stay null.
        if(StringUtils.isEmpty(json)){
            return;
        }
        // messageType is read above this check on purpose, because isWarehouseType depends on it.
        if (isWarehouseType()) {
            warehouseInfo = Utility.fromJsonString(json, PeriodicalPage.Periodical.class);
        } else {
            bookInfo=Utility.fromJsonString(json,BookPage.BookInfo.class);
        }

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        coverView=(ImageView) view.findViewById(R.id.icon);
        coverView.setOnClickListener(this);
        UIAction.setLeftTitleImageButton(view, R.drawable.ic_back, this);
        updateTitle();
        UIAction.setRightTitleButton(view, R.string.next_step, this);

        View item=view.findViewById(R.id.item);
        // The title view is the value field inside the item row; loadBookRecord writes the user's
        // name into it.
        titleView=(TextView) item.findViewById(R.id.value);
    }

    private boolean isWarehouseType(){
        // Only "135301" and "135302" count as periodical types; null or any other value means a
        // book.
        if("135301".equals(messageType) || "135302".equals(messageType)){
            return true;
        }
        return false;
    }

    private void loadBookRecord() {
        // The profile is looked up by the current user id; when none is found the name stays blank
        // and the item gets no fromUserId.
        ContentQueries.UserProfile userProfile = ContentQueries.UserProfile.findByUserId(getActivity(),getCurrentUserId());
        if (userProfile!=null) {
            titleView.setText(StringUtils.valueOrEmpty(userProfile.getName()));

            if (isWarehouseType()) {
                // The user id string is parsed as a long, so a non-numeric id makes parseLong
                // throw NumberFormatException.
                warehouseInfo.setFromUserId(Long.parseLong(getCurrentUserId()));
            } else {
                bookInfo.setFromUserId(Long.parseLong(getCurrentUserId()));
            }
        }
    }

    private void updateTitle() {
        // "115006" and "135301" pick the warehousing title, "115002" picks the alms title, and any
        // other value, "135302" and null included, picks the donate title.
        UIAction.setTitleRes(this,"115006".equals(messageType)||"135301".equals(messageType) ? R.string.warehousing_title :
                "115002".equals(messageType) ? R.string.alms_book_title: R.string.book_donate );
    }
}
