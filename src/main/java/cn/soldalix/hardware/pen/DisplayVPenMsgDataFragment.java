/*
 * Displays one pen message page as read-only. onActivityCreated builds a DrawViewWrapper from the
 * real screen size and the content offsets. It then either reads a cached .pen file from the
 * message directory at once, or downloads the file through FileManager and reads it when request
 * 769 reports result code 2. loadPenData decodes the file into dots on an IO thread and feeds them
 * to the wrapper there. Only after that does it ask the main thread to redraw. The page number and
 * total page count reach the superclass in onViewCreated, before the superclass's own setup runs.
 */
package cn.soldalix.hardware.pen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.FileManager;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.DrawViewWrapper;
import cn.soldalix.groups.utils.AppResources;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.UiUtils;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;
import cn.soldalix.hardware.pen.device.DotCodec;

import com.soldalix.SimpleAutowire;
import com.tqltech.tqlpencomm.Dot;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okio.BufferedSource;
import okio.Okio;

/**
 * 展示电子笔留言数据
 */
@FragmentName("DisplayVPenMsgDataFragment")
public class DisplayVPenMsgDataFragment extends DisplaySinglePageFragment {
    public static final String FILE_SEPARATOR = File.separator;
    /**
     * The SimpleAutowire fields are filled from the intent extras whose keys start() writes. A
     * missing or empty file_id makes onActivityCreated return before any setup.
     */
    @SimpleAutowire("id")
    private String mId;
    @SimpleAutowire("userName")
    private String mUserName;
    @SimpleAutowire("userId")
    private String mUserId;
    @SimpleAutowire("file_id")
    private String mFileId;
    @SimpleAutowire("number1") // 页id
    private Integer mPageId;
    @SimpleAutowire("number2") // 总页数
    private Integer mTotalPage;
    /**
     * Path of the cached .pen file. It is set in onActivityCreated before either loading or
     * downloading, and read later by the background task in loadPenData.
     */
    private String filePath;
    /**
     * Stays null until onActivityCreated gets past the file id check. getDrawViewWrapper hands
     * this field to the superclass.
     */
    private DrawViewWrapper penDrawer;
    private int contentY;
    private int contentX;
    private int screenWidth;
    private int screenHeight;

    /**
     * Builds the external cache path plus /TQL/msg and a trailing separator, so a key such as
     * u1_m9.pen can be appended directly.
     */
    public static String getMsgDirectory() {
        return MGApp.getInstance().getExternalCacheDir().getAbsolutePath() + "/TQL/msg" + FILE_SEPARATOR;
    }

    /**
     * A missing file is skipped without notice, and an IOException is only printed, so the page
     * then stays empty with no error shown.
     */
    private void loadPenData() {
        // 读取文件
        addDisposable(io.reactivex.schedulers.Schedulers.io().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                try {
                    File file = new File(filePath);

                    if (file.exists()) {
                        BufferedSource bufferedSource = Okio.buffer(Okio.source(file));

                        // The source is closed in finally, so it is released even when
                        // DotCodec.parseDots throws.
                        List<Dot> dots;
                        try {
                            dots = DotCodec.parseDots(bufferedSource.readByteArray());
                        } finally {
                            bufferedSource.close();
                        }
                        // The page order comes from the first dot only. With no dots the loop does
                        // nothing, but the redraw below is still scheduled.
                        if (Utility.isCollectionNotEmpty(dots)) {
                            Dot first = dots.get(0);
                            penDrawer.setOrder(first.PageID);
                        }
                        for (Dot d : dots) {
                            penDrawer.onDot(d);
                        }

                        // Dots are fed on the IO thread, but the view refresh is posted to the
                        // Android main thread and registered through addDisposable, like the read
                        // task.
                        addDisposable(io.reactivex.android.schedulers.AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
                            @Override
                            public void run() {
                                refreshDrawView();
                            }
                        }));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }));
    }

    @Override
    protected boolean isEditable() {
        return false;
    }

    @Override
    protected DrawViewWrapper getDrawViewWrapper() {
        return penDrawer;
    }

    /**
     * Request 769 is the pen file download. Only result code 2 triggers loading, but the progress
     * dialog is hidden for any result of that request. Every other request goes to the superclass.
     */
    @Override
    protected void handleResponse(Response response) {
        Request request = response.getRequestInfo();
        int requestId = request.getRequestId();
        if (requestId == 769) {
            FileManager.DownloadResult result = (FileManager.DownloadResult) response;
            if (2 == result.getResultCode()) {
                // 读取文件
                loadPenData();
            }
            hideProgressDialog();
        } else {
            super.handleResponse(response);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // 检查数据
        if (StringUtils.isEmpty(mFileId)) {
            return;
        }

        // contentX is the content view's left edge plus 2 dp. With density 3.0, the float 6.0 is
        // added and the compound assignment narrows the sum back to int.
        contentX = getActivity().getWindow().findViewById(android.R.id.content).getLeft();
        contentX += 2.0f * getActivity().getResources().getDisplayMetrics().density;

        // The value kept is the title bar height plus the status bar height, for example 48 + 24 =
        // 72 px.
        contentY = getActivity().getWindow().findViewById(android.R.id.content).getTop();
        contentY = (int) (AppResources.getResources().getDimension(R.dimen.title_bar_height) + UiUtils.getStatusBarHeight(getActivity()));

        screenWidth = UiUtils.getRealScreenWidth(getActivity());
        screenHeight = UiUtils.getRealScreenHeight(getActivity());
        penDrawer = new DrawViewWrapper(drawView, screenWidth, screenHeight, contentX, contentY);
        // 初始化下载
        final String key = mUserId + "_" + mId + ".pen";
        String url = ApiUrls.resolveFileUrl(mFileId);
        FileManager.DownloadParams params = new FileManager.DownloadParams();
        params.setUrl(url);
        File file = new File(getMsgDirectory() + key);
        filePath = file.getPath();
        if (file.exists()) {
            loadPenData();
        } else {
            // The download target is the same filePath that loadPenData reads. initHandler runs
            // before the request so the reply can arrive in handleResponse.
            params.setFilePath(filePath);
            // 开始下载
            initHandler();
            FileManager.getInstance(getActivity()).
                    download(params, null, null, new WeakRefResponseListener(this));
            showProgressDialog(R.string.loading_data, true);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The autowired page values are copied into the superclass fields before
        // super.onViewCreated, so that call already sees them.
        super.mPageId = mPageId;
        super.mTotalPage = mTotalPage;
        super.onViewCreated(view, savedInstanceState);
        ViewUtil.showIfHidden(UIAction.setTitleText(this, StringUtils.nullToEmpty(mUserName)));
    }

    /**
     * Writes extras under the keys the SimpleAutowire fields read: number1 holds the page id and
     * number2 the total page count.
     */
    public static void start(Context context, String id, String userName, String userId, String fileId, Integer pageId, int totalPage) {
        Intent intent = BaseFragment.createIntent(context, DisplayVPenMsgDataFragment.class);
        intent.putExtra("status_bar_not_transparent", false);
        intent.putExtra("id", id);
        intent.putExtra("userName", userName);
        intent.putExtra("userId", userId);
        intent.putExtra("file_id", fileId);
        intent.putExtra("number1", pageId);
        intent.putExtra("number2", totalPage);
        context.startActivity(intent);
    }
}
