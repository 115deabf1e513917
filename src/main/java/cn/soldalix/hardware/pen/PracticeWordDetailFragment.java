/*
 * Replays and scores one handwritten character from the pen. start() leaves a copy of the dots in
 * a static field and passes the grid corner and grid rectangle as extras. onViewCreated maps that
 * grid onto the on-screen grid size. onActivityCreated, which runs after it, feeds the dots
 * through the DrawViewWrapper to collect mapped points, a recognizer stroke string and a bounding
 * size. uploadStrokes recognizes the character on an IO thread and requests its model font.
 * handleResponse for request 17926 shows the model image and scores the writing against the font's
 * lattice.
 */
package cn.soldalix.hardware.pen;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.FontModelManager;
import cn.soldalix.groups.logic.transport.data.FontResp;
import cn.soldalix.groups.logic.transport.http.base.Request;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.DrawView;
import cn.soldalix.groups.ui.view.DrawViewWrapper;
import cn.soldalix.groups.utils.AppResources;
import cn.soldalix.groups.utils.FileLogger;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UiUtils;
import cn.soldalix.groups.utils.Utility;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.soldalix.SimpleAutowire;
import com.tqltech.tqlpencomm.Dot;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

@FragmentName("PracticeWordDetailFragment")
public class PracticeWordDetailFragment extends BaseFragment {

    /**
     * Static hand-over from start(), shared by every instance. It is set to null in onDestroyView,
     * so a recreated view finds no dots and records nothing.
     */
    private static List<Dot> dots;
    /**
     * Grid rectangle from the datas extra; its width and height set the x and y scale in
     * onViewCreated.
     */
    @SimpleAutowire("datas")
    RectF mGirdRectF;
    /**
     * Mapped integer positions of every dot, read by calculateScore on an IO thread; every lattice
     * cell scans this whole list.
     */
    private List<Point> strokePoints = new LinkedList<>();
    private ImageView modelImageView;
    private DrawView drawView;
    private RatingBar ratingBar;
    private ImageView playButton;
    private int pageId;
    private DrawViewWrapper penDrawer;
    private hwr.HandwritingRecognizer recognizer;
    private FontModelManager fontModelManager;
    /**
     * Grid corner from the data extra, passed negated as the wrapper's input offsets.
     */
    @SimpleAutowire("data")
    PointF mGirdPointF;
    private int contentY;
    private int contentX;
    private ExecutorService executor;
    private int viewWidth;
    private int viewHeight;
    /**
     * Latest replay task, kept so the next tap can cancel it with interruption.
     */
    private Future pendingFuture;

    /**
     * Each dot appends its scaled x and y, a pen-up appends -1,0, and the end appends -1,-1. Dots
     * (12,34) then (15,40) with pen up give 12,34,15,40,-1,0,-1,-1. With no dots, nothing is
     * recorded or uploaded.
     */
    private void recordStrokes() {
        if (Utility.isCollectionNotEmpty(dots)) {
            // The first dot's page id is the page the play button later replays.
            pageId = dots.get(0).PageID;
            // The box starts as an empty Rect at the origin and only grows, so it always contains
            // (0,0). For example, mapped points (10,20) and (50,80) give width 50, height 80 and a
            // max of 80.
            Rect rect = new Rect();
            int mappedX, mappedY;
            int strokeW, strokeH;
            for (Dot d : dots) {
                penDrawer.onDot(d);
                mappedX = (int) penDrawer.mappedX;
                mappedY = (int) penDrawer.mappedY;
                strokeW = (int) penDrawer.scaledX;
                strokeH = (int) penDrawer.scaledY;
                // 记录轨迹
                String tStr = String.valueOf(strokeW);
                String sStr = String.valueOf(strokeH);
                recognizer.strokes.append(tStr).append(",").append(sStr).append(",");
                if (d.type == Dot.DotType.PEN_UP) {
                    recognizer.strokes.append("-1").append(",");
                    recognizer.strokes.append("0").append(",");
                }

                strokePoints.add(new Point(mappedX, mappedY));
                if (mappedX < rect.left) {
                    rect.left = mappedX;
                }
                if (mappedY < rect.top) {
                    rect.top = mappedY;
                }
                if (mappedX > rect.right) {
                    rect.right = mappedX;
                }
                if (mappedY > rect.bottom) {
                    rect.bottom = mappedY;
                }
            }
            recognizer.strokes.append("-1").append(",");
            recognizer.strokes.append("-1");

            // 上传笔迹数据
            int max = Math.max(rect.width(), rect.height());
            String maxStr = String.valueOf(max);
            uploadStrokes(maxStr);
        }
    }

    /**
     * contentX is the content left edge plus a fixed 2 px, and contentY is the title bar plus
     * status bar height. The view size is the real screen size. All four values feed the
     * DrawViewWrapper constructor.
     */
    private void computeContentOffsets() {
        contentX = getActivity().getWindow().findViewById(android.R.id.content).getLeft();
        contentX += 2;

        contentY = getActivity().getWindow().findViewById(android.R.id.content).getTop();
        contentY = (int) (AppResources.getResources().getDimension(R.dimen.title_bar_height) + UiUtils.getStatusBarHeight(getActivity()));

        viewWidth = UiUtils.getRealScreenWidth(getActivity());
        viewHeight = UiUtils.getRealScreenHeight(getActivity());
    }

    /**
     * Returns early once the fragment is detached or has no recognizer. An empty recognition
     * result sleeps 3 s on the IO thread and then schedules a fresh run with the same maxStr.
     * There is no retry limit apart from the detach check.
     */
    private void uploadStrokes(final String maxStr) {
        addDisposable(io.reactivex.schedulers.Schedulers.io().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    return;
                }
                if (recognizer == null) {
                    return;
                }
                try {
                    String result = recognizer.recognize();
                    if (StringUtils.isEmpty(result)) {
                        // 有可能网络状态不好,稍后重试
                        try {
                            Thread.sleep(3 * 1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        uploadStrokes(maxStr);
                        return;
                    }
                    // A reply must carry code "0" and a non-empty result. A missing key throws
                    // JSONException, which is only printed, and then no font is requested.
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.getString("code");
                    if ("0".equals(code)) {
                        String detail = jsonObject.getString("result");
                        if (StringUtils.isNotEmpty(detail)) {
                            // 处理数据
                            String resultContent = recognizer.firstCandidate(detail);
                            if (StringUtils.isNotEmpty(resultContent)) {
                                // The recognizer's first candidate is sent with maxStr as both
                                // size arguments; the reply comes back through handleResponse.
                                fontModelManager.requestFont(resultContent, maxStr, maxStr, new WeakRefResponseListener(PracticeWordDetailFragment.this));
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Both helpers are created before recordStrokes, which appends to recognizer.strokes and
        // whose upload uses fontModelManager. penDrawer already exists here because onViewCreated
        // runs first.
        recognizer = new hwr.HandwritingRecognizer(getAppContext());
        initHandler();
        fontModelManager = new FontModelManager(getAppContext());

        recordStrokes();
    }

    @Override
    protected boolean hasTitleBar() {
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.playImageView) {
            penDrawer.setPaused(false);
            // A single-thread executor is created when none is running. Any previous replay future is
            // cancelled with interruption before the new replay starts.
            if (executor == null || executor.isShutdown()) {
                executor = Executors.newSingleThreadExecutor();
            }
            if (pendingFuture != null) {
                pendingFuture.cancel(true);
            }
            // The replay draws pageId, the page of the first recorded dot, on the single-thread
            // executor.
            pendingFuture = penDrawer.replayPageAsync(drawView, executor, pageId, 15);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The wrapper is paused and the executor shut down. shutdown does not interrupt a running
        // task, and onClick builds a new executor once the old one is shut down.
        penDrawer.setPaused(true);
        dots = null;
        if (executor != null && !executor.isShutdown()) {
            executor.shutdown();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_practice_word_detail;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        showTitle(R.string.detail);

        computeContentOffsets();

        modelImageView = (ImageView) findViewByIdSafe(R.id.modelWordImageView);
        drawView = (DrawView) findViewByIdSafe(R.id.draw_view);
        ratingBar = (RatingBar) findViewByIdSafe(R.id.rating_bar);
        playButton = (ImageView) findViewByIdSafe(R.id.playImageView);
        playButton.setOnClickListener(this);

        penDrawer = new DrawViewWrapper(drawView, viewWidth, viewHeight, contentX, contentY);

        // The scale maps the grid rectangle onto the grid size dimension. A 300 px grid over a
        // 60-unit wide rectangle gives scaleX 5 and an x input offset of -x - 10. With scaleY also
        // 5, the stroke width is (int)((5 + 5) / 2 * 2) = 10.
        float girdWidth = AppResources.getDimension(R.dimen.ai_practice_single_grid_size);
        float rectW = mGirdRectF.width();
        float rectH = mGirdRectF.height();
        float scaleX = girdWidth / rectW;
        float scaleY = girdWidth / rectH;

        penDrawer.setOffsetXInput(-mGirdPointF.x - (int) (2 * scaleX));
        penDrawer.setOffsetYInput(-mGirdPointF.y);
        penDrawer.setScaleX(scaleX);
        penDrawer.setScaleY(scaleY);
        penDrawer.setStrokeWidth2((int) ((scaleX + scaleY) / 2.0f * 2));
    }

    /**
     * Skips on an empty lattice or a non-positive size; otherwise it scores on an IO thread,
     * reading the lattice row-major as size rows of size cells. A cell hit exactly by a stroke
     * point counts right if any cell in its 3 x 3 neighbourhood is 1, and wrong otherwise. A cell
     * with no stroke point counts right when its lattice value is 0 and wrong when it is 1.
     */
    private void calculateScore(final List<Integer> lattice, final Integer size) {
        if (Utility.isCollectionEmpty(lattice) || size <= 0) {
            return;
        }
        addDisposable(io.reactivex.schedulers.Schedulers.io().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    return;
                }
                long time = SystemClock.elapsedRealtime();
                int disRight = 0;
                int disWrong = 0;
                boolean found;
                for (int i = 0; i < size; i++) {
                    for (int j = 0; j < size; j++) {
                        // 检查当前点是不是在轨迹内
                        found = false;
                        for (Point t : strokePoints) {
                            if (t.x == j && t.y == i) {
                                found = true;
                                break;
                            }
                        }
                        // For a lattice of size*size entries, neighbour rows above or below the
                        // grid fall outside 0..len-1 and are skipped. An empty-cell offset past
                        // the end skips the cell entirely, so it counts neither way.
                        int len = lattice.size();
                        if (found) {
                            // 一个点和他的8个邻点都不再单字内 识别不正确
                            found = false;
                            for (int k = i - 1; k <= i + 1; k++) {
                                for (int l = j - 1; l <= j + 1; l++) {
                                    // Columns outside the lattice are skipped, so neighbour
                                    // offsets never reach into the adjacent row.
                                    if (l < 0 || l >= size) {
                                        continue;
                                    }
                                    int offset = k * size + l;
                                    if (offset < 0 || offset >= len) {
                                        continue;
                                    }
                                    if (lattice.get(offset) == 1) {
                                        found = true;
                                        break;
                                    }
                                }
                                if (found) {
                                    break;
                                }
                            }
                            if (found) {
                                disRight++;
                            } else {
                                disWrong++;
                            }
                        } else {
                            // 有书写过的区域即认为不正确
                            int offset = i * size + j;
                            if (offset < 0 || offset >= len) {
                                continue;
                            }
                            if (lattice.get(offset) == 0) {
                                disRight++;
                            } else {
                                disWrong++;
                            }
                        }
                    }
                }
                // The score is (right - 0.2 * wrong) / size² * 5 - 1, so it runs from -2 when
                // every cell is wrong to 4 when every cell is right. With size 2, three right and
                // one wrong give (3 - 0.2) / 4 = 0.7 and a rating of 2.5.
                double v = (disRight - disWrong * 0.2) / (double) (size * size);
                float score = (float) (v * 5) - 1;
                FileLogger.debug("PracticeWordDetailFragm", "calculateScore: " + score + " const: " + (SystemClock.elapsedRealtime() - time));
                // The rating is posted to the bar so it is set on the UI thread rather than the IO
                // thread.
                ratingBar.post(new Runnable() {
                    @Override
                    public void run() {
                        ratingBar.setRating(score);
                    }
                });
            }
        }));
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        Request request = response.getRequestInfo();
        int requestId = request.getRequestId();
        // Request 17926 is the font request. Its request data is parsed as the lattice size, which
        // also sets the Glide override size. The base64 PNG gets a data URI prefix so Glide can
        // load it. Scoring starts only when both the font and its image are present.
        if (requestId == 17926) {
            hideProgressDialog();
            FontResp data = (FontResp) response.getData();
            List<Integer> lattice;
            if (data.font != null) {
                String sizeText = (String) request.getData();
                String image = data.font.image;
                if (StringUtils.isNotEmpty(image)) {
                    image = "data:image/png;base64," + image;
                    Integer size = Integer.valueOf(sizeText);
                    RequestOptions options = RequestOptions.diskCacheStrategyOf(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).override(size.intValue(), size.intValue());
                    Glide.with(this).load(image).apply(options).into(modelImageView);

                    lattice = data.font.lattice;
                    calculateScore(lattice, size);
                }
            }
        } else {
            super.handleResponse(response);
        }
    }

    /**
     * The dot list is copied into the static field rather than the intent. The grid corner and
     * rectangle go as data and datas, the keys the autowired fields read.
     */
    public static void start(Context context, List<Dot> dots, PointF mGirdPointF, RectF mGirdRectF) {
        PracticeWordDetailFragment.dots = new ArrayList<>(dots);
        Intent intent = BaseFragment.createIntent(context, PracticeWordDetailFragment.class);
        intent.putExtra("data", mGirdPointF);
        intent.putExtra("datas", mGirdRectF);
        context.startActivity(intent);
    }
}
