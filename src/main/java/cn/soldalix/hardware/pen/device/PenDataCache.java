/*
 * A process-wide singleton that stores pen dots as per-page binary files under the app's external
 * cache and reads them back off the main thread. Writes go through enqueueDot, which posts a
 * message to a writer HandlerThread. That thread's storeDot records the book and page in the
 * in-memory pageIndex and appends DotCodec bytes to
 * cache/TQL/userId/ADDRESS/display/BookID_x/PageID_y.pen. Reads go through requestPage onto a
 * separate reader thread, whose sendPageData posts decoded dots (what 3) or raw bytes (what 5) to
 * the caller's Handler, with bookId in arg1 and pageId in arg2. shutdown stops both threads and
 * drops the instance, so the next getInstance starts fresh threads.
 */
package cn.soldalix.hardware.pen.device;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.annotation.NonNull;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.logic.transport.data.VPenBooksResp;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import com.tqltech.tqlpencomm.Dot;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

/**
 * 点阵笔的写字笔迹数据的缓存工具, 对笔迹进行存取
 */
public class PenDataCache {

    /**
     * Joins the path parts built below; the "/TQL/" segment in getCacheDir uses literal slashes
     * instead.
     */
    public static final String
            fileSeparator = File.separator;

    /**
     * Separate threads, so reads never wait behind queued writes. Each thread handles its queue in
     * order, so dots are appended in the order enqueueDot was called.
     */
    private HandlerThread
            writeThread, readThread;

    /**
     * Bound to the two loopers and set to null by shutdown; calling enqueueDot, requestPage or
     * cancelReads on an instance after shutdown throws NullPointerException.
     */
    private Handler
            writeHandler, readHandler;

    /**
     * Maps upper-cased address to bookId to pageIds in first-seen order. It is filled only by
     * storeDot on the writer thread, starts empty for each instance and is not rebuilt from files
     * already on disk.
     */
    private Map<String, Map<String, Set<String>>>
            pageIndex = new HashMap<>();

    /**
     * volatile so the double-checked creation in getInstance publishes a fully constructed object.
     */
    private static volatile PenDataCache instance;

    /**
     * 获取笔迹的缓存目录
     * cache/TQL/userId/
     *
     * @param userId 当前用户id
     * @return 笔迹的缓存目录的绝对路径
     */
    public static String getCacheDir(@NonNull String userId) {
        // Android's getExternalCacheDir returns null when shared storage is unavailable, and this
        // call then throws NullPointerException.
        return MGApp.getInstance().getExternalCacheDir().getAbsolutePath()
                + "/TQL/" + userId + fileSeparator;
    }

    /**
     * 获取指定用户指定笔的缓存目录
     * cache/TQL/userId/address/
     *
     * @param userId  当前用户id
     * @param address 笔地址
     * @return 笔缓存目录
     */
    public static String getAddressDir(String userId, String address) {
        // Example: userId "42" and address "AA:BB" give .../TQL/42/AA:BB/.
        return getCacheDir(userId) + address + fileSeparator;
    }

    /**
     * 获取离线写字数据的保存目录
     * cache/TQL/userId/address/display/
     *
     * @param userId  当前用户id
     * @param address 笔地址
     * @return 离线写字数据的保存目录
     */
    public static String getDisplayDir(String userId, String address) {
        return getAddressDir(userId, address) + "display" + fileSeparator;
    }

    /**
     * 获取指定附件的笔迹目录
     * cache/TQL/userId/address/display/BookID_bookId/
     *
     * @param userId  用户id
     * @param address 笔地址
     * @param bookId  附件id
     * @return 笔迹目录
     */
    public static String getBookDir(String userId, String address, String bookId) {
        return getDisplayDir(userId, address) + "BookID_" + bookId + fileSeparator;
    }

    /**
     * 根据用户id, 绑定的笔地址、查看的附件id, 页码获取对应的笔迹时间戳文件路径
     * 文件名格式PageID_[pageId].ts, 内容由{@link DateUtils#parseDate(Context, String)}解析
     *
     * @param userId  用户id
     * @param address 笔地址
     * @param bookId  附件id
     * @param pageId  附件页码id
     * @return 笔记的时间戳文件路径
     */
    public static String getTsPageFile(String userId, String address, String bookId, String pageId) {
        // Example: bookId "3" and pageId "7" under the directory above give
        // .../display/BookID_3/PageID_7.ts, next to PageID_7.pen.
        return getBookDir(userId, address, bookId) + "PageID_" + pageId + ".ts";
    }

    /**
     * 根据用户id, 绑定的笔地址、查看的附件id, 页码获取对应的笔记文件路径
     * 内容文件名格式PageID_[pageId].pen
     *
     * @param userId  用户id
     * @param address 笔地址
     * @param bookId  附件id
     * @param pageId  附件页码id
     * @return 笔记的内容文件路径
     */
    public static String getPenPageFile(String userId, String address, String bookId, String pageId) {
        return getBookDir(userId, address, bookId) + "PageID_" + pageId + ".pen";
    }

    /**
     * Private, so the only way in is getInstance, and both worker threads start as soon as the
     * instance exists.
     */
    private PenDataCache() {
        // 初始化读写线程
        initThreads();
    }

    public static PenDataCache getInstance() {
        // The first check avoids locking once the instance exists; the second, under the class
        // lock, makes sure two racing callers create only one instance.
        if (instance == null) {
            synchronized (PenDataCache.class) {
                if (instance == null) {
                    instance = new PenDataCache();
                }
            }
        }

        return instance;
    }

    private synchronized void initThreads() {
        // 初始化写线程
        writeThread = new HandlerThread("mWriteHandlerThread");
        writeThread.start();
        // Runs on the writer thread; only what 1 is handled, and other codes are consumed and
        // ignored because the callback returns true.
        writeHandler = new Handler(writeThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 1: {
                        // 存储笔迹
                        Dot dot = (Dot) msg.obj;
                        // peekData returns the Bundle attached by enqueueDot without creating one,
                        // so only messages built there carry the ids read here.
                        Bundle data = msg.peekData();

                        String userId = data.getString("userId");
                        String address = data.getString("address");
                        PenDataCache.this.storeDot(userId, address, dot);
                    }
                    break;
                }

                return true;
            }
        });

        // 初始化读线程
        readThread = new HandlerThread("mReadHandlerThread");
        readThread.start();
        // Runs on the reader thread. what 2 (browse) and what 4 (upload) differ only in the upload
        // flag; arg1 is bookId, arg2 is pageId and obj is the reply Handler.
        readHandler = new Handler(readThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 2: {
                        // 浏览笔迹
                        Bundle data = msg.peekData();
                        String userId = data.getString("userId");
                        String address = data.getString("address");
                        PenDataCache.this.sendPageData(userId, address, msg.arg1, msg.arg2, (Handler) msg.obj, false);
                    }
                    break;

                    case 4: {
                        // 上传笔迹
                        Bundle data = msg.peekData();
                        String userId = data.getString("userId");
                        String address = data.getString("address");
                        PenDataCache.this.sendPageData(userId, address, msg.arg1, msg.arg2, (Handler) msg.obj, true);
                    }
                    break;

                }

                return true;
            }
        });
    }

    /**
     * 保存指定笔迹的时间戳
     * 注意：同步写入文件
     *
     * @param userId  当前用户id
     * @param address 笔地址
     * @param bookId  附件id
     * @param pageId  页码id
     * @param ts      时间戳字符串
     * @return 始终返回true
     */
    public static boolean savePageTs(String userId, String address, String bookId, String pageId, String ts) {
        // Creates the file but not its directories. If the book directory does not exist yet, both
        // steps below fail with printed stack traces, nothing is written, and true is still
        // returned.
        File tsFile = new File(getTsPageFile(userId, address, bookId, pageId));
        if (!tsFile.exists()) {
            try {
                tsFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            // Okio.sink replaces the file's contents, so the file always holds only the latest
            // timestamp string.
            Okio.buffer(Okio.sink(tsFile)).writeUtf8(ts).close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * 列出指定笔本已缓存笔迹的页码
     *
     * @param userId  当前用户id
     * @param address 笔地址
     * @param bookId  附件id
     * @return 升序排列的页码列表
     */
    public List<Integer> listPageIds(String userId, String address, int bookId) {
        // A null filter means every cached page is listed.
        return listPageIds(userId, address, bookId, null);
    }

    /**
     * filterPageIds works three ways: null lists every page, an empty list returns at once without
     * reading the disk, and otherwise only listed ids that have a .pen file are kept.
     */
    public List<Integer> listPageIds(String userId, String address, int bookId, final List<Integer> filterPageIds) {
        List<Integer> pageIds = new ArrayList<>();

        if (filterPageIds != null && filterPageIds.isEmpty()) {
            return pageIds;
        } else {
            File dir = new File(getBookDir(userId, address, String.valueOf(bookId)));

            if (dir.exists()) {
                String[] fileNames = dir.list(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        return name.endsWith(".pen");
                    }
                });

                if (fileNames != null) {
                    for (String fileName : fileNames) {
                        // Skips the 7-character "PageID_" prefix that getPenPageFile writes; for
                        // example, "PageID_12.pen" yields "12".
                        String pageId = fileName.substring(7, fileName.indexOf(".pen"));

                        try {
                            // Names whose middle part is not an integer, such as "PageID_x1.pen",
                            // throw here and are skipped by the catch below.
                            int queryPageId = Integer.valueOf(pageId);
                            if (filterPageIds != null && filterPageIds.contains(queryPageId)) {
                                pageIds.add(queryPageId);
                            } else if (filterPageIds == null) {
                                pageIds.add(queryPageId);
                            }
                        } catch (NumberFormatException e) {
                            // 不是纯数字结尾的直接忽略
                        }
                    }

                    // Sorts numerically, so page 10 comes after 9 rather than after 1 as in string
                    // order.
                    Collections.sort(pageIds);
                }
            }
        }

        return pageIds;
    }

    /**
     * 将笔迹数据放入队列等待存储
     *
     * @param userId  当前用户id
     * @param address 笔地址
     * @param dot     要保存的笔记
     */
    public void enqueueDot(@NonNull String userId, @NonNull String address, @NonNull Dot dot) {
        // When either id is empty the dot is dropped without a log line or an error.
        if (!StringUtils.isEmpty(userId) && !StringUtils.isEmpty(address)) {
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = dot;

            Bundle data = new Bundle();
            data.putString("userId", userId);
            data.putString("address", address);
            msg.setData(data);
            // 将数据放入队列
            writeHandler.sendMessage(msg);
        }
    }

    public Map<String, Map<String, Set<String>>> getPageIndex() {
        return pageIndex;
    }

    public boolean hasPageIds(String userId, String address, int bookId, List<Integer> filterPageIds) {
        // Lists the directory on every call, on the caller's thread.
        return Utility.isCollectionNotEmpty((Collection) listPageIds(userId, address, bookId, filterPageIds));
    }

    public boolean hasPageIds(String userId, String address, int bookId) {
        return Utility.isCollectionNotEmpty((Collection) listPageIds(userId, address, bookId));
    }

    /**
     * 获取笔历史笔迹
     * 注意：必须在子线程使用，同步读取文件
     *
     * @param userId  当前选中的笔绑定的用户id
     * @param address 笔地址
     * @param bookId  附件id
     * @param pageId  页码id
     * @param handler 接收回调结果的handler
     * @param upload  是否是读取笔记上传
     */
    private void sendPageData(String userId, String address, int bookId, int pageId, Handler handler, boolean upload) {
        // Runs on the reader thread. A missing file or an IOException sends no reply at all, so
        // the caller's Handler gets nothing for that page.
        try {
            File f = new File(getPenPageFile(userId, address, String.valueOf(bookId), String.valueOf(pageId)));
            if (f.exists()) {
                BufferedSource src = okio.Okio.buffer(okio.Okio.source(f));
                byte[] bytes;
                try {
                    bytes = src.readByteArray();
                } finally {
                    src.close();
                }

                Message msg = Message.obtain();
                // The reply keeps the request's ids in arg1 and arg2, so one Handler can match
                // replies to several outstanding pages.
                msg.what = upload ? 5 : 3;
                msg.arg1 = bookId;
                msg.arg2 = pageId;
                // For upload the caller gets the file's raw bytes; otherwise it gets whatever
                // DotCodec.parseDots returns for them.
                msg.obj = upload ? bytes : DotCodec.parseDots(bytes);
                handler.sendMessage(msg);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求浏览附件笔迹
     *
     * @param userId  当前用户id
     * @param address 笔地址
     * @param bookId  附件id
     * @param pageId  首页页码
     * @param handler 处理结果接收Handler
     */
    public void requestPage(@NonNull String userId, @NonNull String address, int bookId, int pageId, Handler handler) {
        // Browse request: the reply arrives as what 3.
        requestPage(userId, address, bookId, pageId, handler, false);
    }

    /**
     * 请求笔迹
     *
     * @param userId  当前用户id
     * @param address 笔地址
     * @param bookId  附件id
     * @param pageId  首页页码
     * @param handler 处理结果接收Handler
     * @param upload  是否是读取笔记上传
     */
    public void requestPage(@NonNull String userId, @NonNull String address, int bookId, int pageId, Handler handler, boolean upload) {
        // Logs before the id check, so requests that are dropped below are still logged.
        FileLogger.debug("CachePenDataHelper",
                String.format("pen start read bookId=%s page=%s ", bookId, pageId));
        // Empty ids drop the request silently, and the Handler never hears back.
        if (!StringUtils.isEmpty(userId) && !StringUtils.isEmpty(address)) {
            Message msg = Message.obtain();

            Bundle data = new Bundle();
            data.putString("address", address);
            data.putString("userId", userId);
            msg.setData(data);
            msg.what = upload ? 4 : 2;
            msg.arg1 = bookId;
            msg.arg2 = pageId;
            msg.obj = handler;
            // Queued behind earlier reads; cancelReads removes it if it has not started yet.
            readHandler.sendMessage(msg);
        }
    }

    /**
     * 取消所有等待加入笔迹读队列的请求
     */
    public void cancelReads() {
        // Removes only messages still queued; a read already running on the reader thread still
        // posts its reply.
        readHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 销毁笔迹缓存工具
     */
    public void shutdown() {
        // Pending writes are removed as well as reads, so dots queued but not yet stored are
        // discarded, not written.
        cancelReads();
        writeHandler.removeCallbacksAndMessages(null);
        // quitSafely is only available from API 18; older devices use quit.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            writeThread.quitSafely();
            readThread.quitSafely();
        } else {
            writeThread.quit();
            readThread.quit();
        }
        writeThread = null;
        readThread = null;
        writeHandler = null;
        readHandler = null;
        // The next getInstance builds a new object with new threads and an empty pageIndex.
        instance = null;
    }

    /**
     * 获取指定笔迹时间戳
     * 注意：必须在子线程调用，同步读取文件
     *
     * @param userId      当前用户id
     * @param address     笔地址
     * @param bookId      附件id
     * @param pageId      页码id
     * @param newerThanTs 比较时间戳字符串
     * @return 笔迹是否有更新（对应缓存），其中如果没笔迹或者读取时间戳失败算更新
     */
    public static boolean isPageStale(String userId, String address, String bookId, String pageId, String newerThanTs) {
        File tsFile = new File(getTsPageFile(userId, address, bookId, pageId));
        // No timestamp file counts as stale.
        if (!tsFile.exists()) {
            return true;
        }
        boolean stale = true;
        // If newerThanTs cannot be parsed, the file is not read and the page counts as stale.
        Date newerThan = DateUtils.parseDate((Context) null, newerThanTs);
        if (newerThan != null) {
            try {
                BufferedSource bs = okio.Okio.buffer(okio.Okio.source(tsFile));
                String text;
                try {
                    text = bs.readUtf8();
                } finally {
                    bs.close();
                }
                // A cached timestamp that cannot be parsed leaves stale true.
                Date cachedTs = DateUtils.parseDate((Context) null, text);
                if (cachedTs != null) {
                    // Stale only when the cached time is strictly earlier; equal times count as
                    // fresh. For example, cached 10:00 against newerThan 10:05 is stale.
                    stale = cachedTs.before(newerThan);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return stale;
    }

    /**
     * 存储指定笔迹
     *
     * @param userId  当前用户id
     * @param address 笔地址
     * @param dot     笔迹
     */
    private void storeDot(String userId, String address, Dot dot) {
        // Runs only on the writer thread, through message what 1.
        try {
            String bookId = String.valueOf(dot.BookID);
            String pageId = String.valueOf(dot.PageID);
            // Upper-cased before use in both the index and the paths, so listPageIds, requestPage
            // and isPageStale find these files only when given the same upper-case address on a
            // case-sensitive file system.
            address = address.toUpperCase();

            // 构建索引
            if (pageIndex.containsKey(address)) {
                // A LinkedHashSet ignores a page already present and keeps first-seen order for
                // new ones.
                Map<String, Set<String>> bookIndex = pageIndex.get(address);
                Set<String> pageIdx = bookIndex.get(bookId);
                if (pageIdx != null) {
                    pageIdx.add(pageId);
                } else {
                    pageIdx = new LinkedHashSet<>();
                    pageIdx.add(pageId);
                    bookIndex.put(bookId, pageIdx);
                }
            } else {
                Map<String, Set<String>> bookIndex = new HashMap<>();
                Set<String> pageIdx = new LinkedHashSet<>();
                pageIdx.add(pageId);
                bookIndex.put(bookId, pageIdx);
                pageIndex.put(address, bookIndex);
            }

            // The index is updated before the file write, so if the write fails the page still
            // appears in pageIndex.
            File dir = new File(getBookDir(userId, address, bookId));
            if (!dir.exists()) {
                dir.mkdirs();
            }

            // 存储笔迹到文件
            File f = new File(getPenPageFile(userId, address, bookId, pageId));
            if (!f.exists()) {
                f.createNewFile();
            }

            // Each dot's encoding is appended in full; repeated dots are not merged.
            byte[] data = DotCodec.toBytes(dot);

            // appendingSink adds to the end of the existing file instead of replacing it.
            BufferedSink bs = okio.Okio.buffer(okio.Okio.appendingSink(f));
            try {
                bs.write(data).flush();
            } finally {
                bs.close();
            }
        } catch (IOException e) {
            // Any I/O failure is printed and that dot is lost; later dots are still attempted.
            e.printStackTrace();
        }
    }

    /**
     * 构建指定笔迹的离线上传数据
     *
     * @param macAddress 笔地址
     * @param bookId     笔本id
     * @param pageId     页码id
     * @param fileId     映射的业务id
     */
    public static VPenBooksResp buildUploadData(String macAddress, String bookId, String pageId, String fileId) {
        // Builds a request with exactly one book holding exactly one page.
        VPenBooksResp resp = new VPenBooksResp();

        // 笔对应笔本
        List<VPenBooksResp.VPenBook> vPenBooks = new ArrayList<>();
        VPenBooksResp.VPenBook book = new VPenBooksResp.VPenBook();
        book.macAddress = macAddress;
        // Integer.valueOf throws NumberFormatException here for a non-numeric bookId, and the same
        // happens for pageId below.
        book.vpenBookId = Integer.valueOf(bookId);

        // 笔本对应页面
        List<VPenBooksResp.VPenPage> pages = new ArrayList<>();

        // 构建笔迹
        VPenBooksResp.VPenPage page = new VPenBooksResp.VPenPage();
        // 映射的业务id
        page.fileId = fileId;
        page.vpenPageId = Integer.valueOf(pageId);
        pages.add(page);

        // 装配笔迹
        book.pages = pages;
        vPenBooks.add(book);
        resp.vPenBooks = vPenBooks;

        return resp;
    }

}
