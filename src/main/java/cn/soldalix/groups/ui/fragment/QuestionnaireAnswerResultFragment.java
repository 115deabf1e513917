/*
 * Shows the results of one questionnaire message: a header with its title and explanation, then
 * one list row per question, with the row layout chosen from the question's type string. When the
 * activity is created, the page first shows any cached detail for the message id and then requests
 * fresh detail. Both paths end in showDetail, which fills the header and hands the question list
 * to ResultAdapter. Two adapter flags, showAnswers and showStatistics, are combined per row to
 * decide whether result views show keys. The fragment's chartShown flag, toggled by the title's
 * right button, decides whether charts are drawn when charts are enabled. Subclasses can change
 * this through isChartEnabled, isPreview, isNumbered, getTitleResId and onListReady.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.PraxisManager;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.logic.transport.data.QuestionnaireData2;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.ContextListAdapter;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.QuestionOptionResultView;
import cn.soldalix.groups.ui.view.QuestionnaireEssayResultView;
import cn.soldalix.groups.ui.view.QuestionnaireMapResultView;
import cn.soldalix.groups.ui.view.QuestionnaireMediaView;
import cn.soldalix.groups.ui.view.QuestionnaireScoreResultView;
import cn.soldalix.groups.ui.view.QuestionnaireStaticResultView;
import cn.soldalix.groups.ui.view.chart.ChartView;
import cn.soldalix.groups.ui.view.chart.QuestionBarChart;
import cn.soldalix.groups.ui.view.chart.QuestionPieChart;
import cn.soldalix.groups.ui.view.chart.QuestionRadarChart;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.UiUtils;
import cn.soldalix.groups.utils.Utility;
import common.android.app.page.ResultIntentFactory;

import java.util.List;

/**
 * Listens for clicks on the title buttons and on map result views, and acts as the essay listener
 * that opens all answers of an essay question.
 */
@FragmentName("QuestionnaireAnswerResultFragment")
public class QuestionnaireAnswerResultFragment extends BaseFragment2
        implements View.OnClickListener, QuestionnaireEssayResultView.Listener {

    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain a ListView with id list, which onViewCreated looks up.
        return inflater.inflate(R.layout.pref_sub_list_divider, container, false);
    }

    protected ListView listView;

    /**
     * Last questionnaire passed to showDetail; null until a detail arrives or when a response held
     * none. The map click handler reads it.
     */
    protected QuestionInfo.Questionnaire detail;
    protected ResultAdapter adapter;
    /**
     * Questions now shown, kept beside the adapter's copy so onItemClick can serialize the clicked
     * question.
     */
    protected List<QuestionInfo.Question> items;

    /**
     * Message id from the arguments; when it is null or empty the page closes itself in
     * onActivityCreated.
     */
    protected String msgId;
    protected View headerItem;
    protected TextView titleView;
    protected TextView contentView;

    /**
     * Optional user whose results are loaded; when it is empty, loads use the current user's id.
     */
    String userId;

    /**
     * Kept from onViewCreated so setChartVisible can swap the right title button's icon.
     */
    private View rootView;
    /**
     * Flipped by the right title button and read on every row bind to show or hide charts.
     */
    private boolean chartShown;
    private String title;
    private String subTitle;

    /**
     * Adds the questionnaire header as a non-selectable list header. Its item block stays hidden
     * until showDetail has data. It runs before setAdapter in onViewCreated.
     */
    protected void addListHeader() {
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.questionnaire_detail_header_view, listView, false);
        headerItem = header.findViewById(R.id.item);
        headerItem.setVisibility(View.GONE);

        titleView = (TextView) header.findViewById(R.id.title);
        contentView = (TextView) header.findViewById(R.id.content);
        listView.setOnItemClickListener(null);
        listView.addHeaderView(header, listView, false);
    }

    /**
     * The base result page is never a preview; an override returning true hides map results and
     * leaves map rows without click handling or data.
     */
    public boolean isPreview() {
        return false;
    }

    /**
     * Closes the page and returns true when msgId is null or empty, so callers can stop their
     * setup.
     */
    protected boolean finishIfNoMsgId() {
        if (StringUtils.isEmpty(msgId)) {
            finishSelf();
            return true;
        }
        return false;
    }

    /**
     * Creates the adapter lazily on the first call and registers this fragment as its essay
     * listener; later calls return the same instance.
     */
    protected ResultAdapter getAdapter() {
        if (adapter == null) {
            adapter = new ResultAdapter(getActivity());
            adapter.setListener(this);
        }
        return adapter;
    }

    /**
     * Charts are off here. An override returning true makes rows look up their chart views and
     * draw them while chartShown is set.
     */
    protected boolean isChartEnabled() {
        return false;
    }

    @Override
    protected void handleResponse(Response response) {
        // Responses with request id 4365 are handled here and read as QuestionnaireData2; every
        // other response goes to the base class.
        if (response.getRequestInfo().getRequestId() != 4365) {
            super.handleResponse(response);
            return;
        }
        QuestionnaireData2 data = (QuestionnaireData2) response.getData();
        // A null body or a code other than 1 shows the response message and leaves whatever the
        // cached detail already put on screen.
        if (data == null || data.getCode() != 1) {
            UIAction.showResponseMessage(this, getActivity(), response, 0);
            return;
        }
        showDetail(data);
    }

    protected void requestRemoteDetail(String cacheKey) {
        // The explicit userId wins; an empty one falls back to the current user.
        String uid = StringUtils.isEmpty(userId) ? getCurrentUserId() : userId;
        new PraxisManager(getActivity().getApplicationContext()).
                loadQuestionnaireDetail(uid, msgId, cacheKey, new WeakRefResponseListener(this));
    }

    /**
     * Shows cached detail, if any, before the network reply arrives. The cache is looked up with
     * the current user id, the cache key and msgId. Only a cached body with code 1 is shown;
     * otherwise the page stays empty until the request returns.
     */
    protected void loadLocalDetail(String cacheKey) {
        String uid = StringUtils.isEmpty(userId) ? getCurrentUserId() : userId;
        // 先读缓存的信息
        QuestionnaireData2 data = Utility.
                getCacheByKeys(
                        getActivity(), uid, QuestionnaireData2.class,
                        getCurrentUserId(), cacheKey, msgId);
        if (data != null && data.getCode() == 1) {
            showDetail(data);
        }
    }

    @NonNull
    private String getCacheKey() {
        // The same fixed key is passed to both the cache read and the remote request.
        return "questionnaire_detail";
    }

    /**
     * Stores the flag, swaps the right button icon to match, and redraws all rows. It uses the
     * adapter field directly, so onViewCreated must already have created the adapter.
     */
    public void setChartVisible(boolean visible) {
        chartShown = visible;
        UIAction.setRightTitleImageButton(rootView, chartShown ? R.drawable.icon_chart_show_btn_select : R.drawable.icon_chart_show_btn, this);
        adapter.notifyDataSetChanged();
    }

    /**
     * Default title, used when no title argument is given.
     */
    protected int getTitleResId() {
        return R.string.questionnaire_detail_title;
    }

    /**
     * Passed to each row's media view through bindViewHolder; false here.
     */
    public boolean isNumbered() {
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (finishIfNoMsgId()) {
            return;
        }

        String cacheKey = getCacheKey();

        // The cached detail is shown first so the page fills at once. initHandler runs before the
        // request is sent, and a successful reply then replaces the cached content through
        // showDetail.
        loadLocalDetail(cacheKey);
        initHandler();
        requestRemoteDetail(cacheKey);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Handles three ids: the back button, the chart toggle and a map result view.
        if (id == R.id.title_left_img_btn) {
            getActivity().onBackPressed();
            return;
        }

        if (id == R.id.title_right_img_btn) {
            setChartVisible(!chartShown);
            return;
        }

        if (id == R.id.map_result_view) {
            // The tag holds the adapter position set on every bind, so a recycled row reports its
            // current question.
            int position = (Integer) v.getTag();
            QuestionInfo.Question q = adapter.getItem(position);
            // When isAnonymous is true, the subtitle is passed as the name and the user id is
            // passed as null. Otherwise the current user's name and the userId argument are
            // passed.
            boolean anonymous = isAnonymous(detail);
            startActivity(ResultIntentFactory.createIntent(
                    getActivity(),
                    q.getTitle(),
                    anonymous ? subTitle : UserInfo.getInstance().getName(),
                    msgId,
                    String.valueOf(q.getId()),
                    anonymous ? null : userId));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must be non-null for this fragment, since its values are read without a
        // check.
        Bundle arguments = getArguments();
        arguments.getString("group_number");
        subTitle = arguments.getString("sub_title");
        msgId = arguments.getString("msg_id");
        title = arguments.getString("title");
        userId = arguments.getString("userId");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        // A non-empty title argument wins; an empty one falls back to getTitleResId.
        UIAction.setTitleText(this, StringUtils.isEmpty(title) ? getString(getTitleResId()) : title);
        UIAction.setSubTitleText(this, subTitle);
        UIAction.setLeftTitleImageButton(view, R.drawable.ic_back, this);
        // The right button is set up only when charts are enabled, and it is capped at 35dp in
        // each direction.
        if (isChartEnabled()){
            UIAction.setRightTitleImageButton(rootView, R.drawable.icon_chart_show_btn, this);
            ImageButton rightButton = (ImageButton) view.findViewById(R.id.title_right_img_btn);
            rightButton.setMaxHeight(UiUtils.dp2px(getActivity(), 35.0F));
            rightButton.setMaxWidth(UiUtils.dp2px(getActivity(), 35.0F));
        }

        // The list must exist before the header is added and before onListReady lets subclasses
        // adjust it; the adapter is attached last.
        listView = (ListView) view.findViewById(R.id.list);
        addListHeader();
        onListReady(listView);
        listView.setAdapter(getAdapter());
    }

    protected void onListReady(ListView listView) {
    }

    /**
     * Fills the header and the list from a detail body. A null questionnaire hides the header
     * block and empties the list.
     */
    protected void showDetail(QuestionnaireData2 data) {
        detail = data.getQuestionnaire();
        ResultAdapter adapter = this.getAdapter();
        if (detail == null) {
            headerItem.setVisibility(View.GONE);
            adapter.setItems(null);
            adapter.notifyDataSetChanged();
            return;
        }
        String title = detail.getTitle();
        String content = detail.getExplain();
        boolean anonymous = isAnonymous(detail);

        headerItem.setVisibility(View.VISIBLE);
        // Title and explanation are hidden independently: for example, an empty title hides the
        // title view while a non-empty explanation still shows the content view.
        if (StringUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }

        if (StringUtils.isEmpty(content)) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setVisibility(View.VISIBLE);
            contentView.setText(content);
        }
        items = detail.getQuestions();
        // Answers show when isAnonymous is true, and statistics show when the questionnaire's
        // isAnonymous field equals 1. A row shows keys if either flag is set.
        adapter.setShowAnswers(anonymous);
        updateResults(1 == detail.getIsAnonymous(), items);
    }

    /**
     * True only for a non-null detail whose isCreator flag is true; a null flag counts as false.
     */
    protected boolean isAnonymous(QuestionInfo.Questionnaire detail) {
        return detail != null && (detail.getIsCreator() == null ? false : detail.getIsCreator());
    }

    /**
     * Replaces the shown questions and the statistics flag, then redraws. It uses the adapter
     * field, which getAdapter has created by the time showDetail calls this.
     */
    protected void updateResults(boolean showStatistics, List<QuestionInfo.Question> items) {
        this.items = items;
        adapter.setItems(items);
        adapter.setShowStatistics(showStatistics);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(Long id, int position) {
        if (id == null) {
            return;
        }

        String content = null;
        if (Utility.isCollectionNotEmpty(items)) {
            // Essay rows are bound with position + 1, so position - 1 maps back to the list index.
            // For example, the question at index 2 arrives as position 3 and is read with
            // items.get(2).
            QuestionInfo.Question item = items.get(position - 1);
            if (item != null) {
                content = JsonUtils.getGson().toJson(item);
            }
        }
        // The question travels as JSON, or as null when none was found, together with its id,
        // position and msgId.
        startActivity(NormalActivity.createEssayAnswersIntent(getActivity(), String.valueOf(id), position, msgId, content));
    }

    /**
     * Maps each question to one of five row layouts. Each row is bound with the fragment's chart
     * state and the adapter's two display flags.
     */
    public class ResultAdapter extends ContextListAdapter<QuestionInfo.Question> {

        private boolean showAnswers;
        private boolean showStatistics;
        private QuestionnaireEssayResultView.Listener listener;

        public ResultAdapter(Context context) {
            super(context);
        }

        public void setListener(QuestionnaireEssayResultView.Listener listener) {
            this.listener = listener;
        }

        @Override
        public int getViewTypeCount() {
            // Must stay one above the highest value getItemViewType returns (4), since ListView
            // requires every view type to be below this count.
            return 5;
        }

        @Override
        public int getItemViewType(int position) {
            // Type "1" or "2" gives 0, "3" gives 1, "4" gives 2, "5" gives 3 and "19" gives 4. Any
            // other or null type falls back to 0.
            QuestionInfo.Question item = (QuestionInfo.Question) getItem(position);
            String type = item.getType();
            if ("1".equals(type) || "2".equals(type)) {
                return 0;
            } else if ("3".equals(type)) {
                return 1;
            } else if ("4".equals(type)) {
                return 2;
            } else if ("5".equals(type)) {
                return 3;
            } else if("19".equals(type)) {
                return 4;
            }
            return 0;
        }

        public void setShowAnswers(boolean showAnswers) {
            this.showAnswers = showAnswers;
        }

        public void setShowStatistics(boolean showStatistics) {
            this.showStatistics = showStatistics;
        }

        @Override
        public View createView(int position, View convertView, ViewGroup parent) {
            QuestionInfo.Question item = (QuestionInfo.Question) getItem(position);
            View view = convertView;
            int viewType = getItemViewType(position);
            boolean showKey = showAnswers || showStatistics;
            switch (viewType) {
                case 0: {
                    SingleViewHolder holder;
                    if (convertView == null) {
                        holder = new SingleViewHolder();
                        view = getInflater().inflate(R.layout.questionnaire_result_single_item, parent, false);
                        holder.mediaView = (QuestionnaireMediaView) view.findViewById(R.id.questionnaire_media_view);
                        holder.optionResultView = (QuestionOptionResultView) view.findViewById(R.id.option_result_view);
                        holder.bindCharts(view);
                        view.setTag(holder);
                    } else {
                        holder = (SingleViewHolder) convertView.getTag();
                    }
                    // Rows are numbered from 1, so adapter position 0 is bound as question 1.
                    bindViewHolder(item, holder, position + 1);
                    holder.optionResultView.setOptions(item, showAnswers || showStatistics);
                    // With charts toggled off, every chart view is set gone. With charts toggled
                    // on but disabled, the chart views were never looked up and are left
                    // untouched.
                    if (chartShown) {
                        if (isChartEnabled()) {
                            holder.bindChartData(item);
                        }
                    } else {
                        holder.hideCharts();
                    }
                    break;
                }
                case 1: {
                    EssayViewHolder holder;
                    if (convertView == null) {
                        holder = new EssayViewHolder();
                        view = getInflater().inflate(R.layout.questionnaire_result_essay_item, parent, false);
                        holder.mediaView = (QuestionnaireMediaView) view.findViewById(R.id.questionnaire_media_view);
                        holder.essayResultView = (QuestionnaireEssayResultView) view.findViewById(R.id.result_view);
                        holder.bindCharts(view);
                        view.setTag(holder);
                    } else {
                        holder = (EssayViewHolder) convertView.getTag();
                    }
                    bindViewHolder(item, holder, position + 1);
                    holder.essayResultView.setListener(listener);
                    holder.essayResultView.bind(item, showKey, position + 1);
                    if (chartShown) {
                        if (isChartEnabled()) {
                            holder.bindChartData(item);
                        }
                    } else {
                        holder.hideCharts();
                    }
                    break;
                }
                case 2: {
                    StaticViewHolder holder;
                    if (convertView == null) {
                        holder = new StaticViewHolder();
                        view = getInflater().inflate(R.layout.questionnaire_result_static_item, parent, false);
                        holder.mediaView = (QuestionnaireMediaView) view.findViewById(R.id.questionnaire_media_view);
                        holder.staticResultView = (QuestionnaireStaticResultView) view.findViewById(R.id.result_view);
                        holder.bindCharts(view);
                        view.setTag(holder);
                    } else {
                        holder = (StaticViewHolder) convertView.getTag();
                    }

                    bindViewHolder(item, holder, position + 1);
                    holder.staticResultView.bindResult(item, (showAnswers || showStatistics));
                    if (chartShown) {
                        if (isChartEnabled()) {
                            holder.bindChartData(item);
                        }
                    } else {
                        holder.hideCharts();
                    }
                    break;
                }
                case 3: {
                    ScoreViewHolder holder;
                    if (convertView == null) {
                        holder = new ScoreViewHolder();
                        view = getInflater().inflate(R.layout.questionnaire_result_score_item, parent, false);
                        holder.mediaView = (QuestionnaireMediaView) view.findViewById(R.id.questionnaire_media_view);
                        holder.scoreResultView = (QuestionnaireScoreResultView) view.findViewById(R.id.result_view);
                        holder.bindCharts(view);
                        view.setTag(holder);
                    } else {
                        holder = (ScoreViewHolder) convertView.getTag();
                    }
                    bindViewHolder(item, holder, position + 1);
                    holder.scoreResultView.bindResult(item, (showAnswers || showStatistics));
                    if (chartShown) {
                        if (isChartEnabled()) {
                            holder.bindChartData(item);
                        }
                    } else {
                        holder.hideCharts();
                    }
                    break;
                }
                case 4: {
                    MapViewHolder holder;
                    if (convertView == null) {
                        holder = new MapViewHolder();
                        view = getInflater().inflate(R.layout.questionnaire_result_map_item, parent, false);
                        holder.mediaView = (QuestionnaireMediaView) view.findViewById(R.id.questionnaire_media_view);
                        holder.mapResultView = (QuestionnaireMapResultView) view.findViewById(R.id.map_result_view);
                        // Outside preview, taps on the map result reach the fragment's onClick.
                        if (!isPreview()) {
                            holder.mapResultView.setOnClickListener(QuestionnaireAnswerResultFragment.this);
                        }
                        holder.bindCharts(view);
                        view.setTag(holder);
                    } else {
                        holder = (MapViewHolder) convertView.getTag();
                    }
                    // The position is set on every bind, not only on inflate, because the view may
                    // be reused for another row.
                    holder.mapResultView.setTag(position);
                    bindViewHolder(item, holder, position + 1);
                    holder.mapResultView.setIsStatisticsState(showAnswers || showStatistics);
                    if (!isPreview()) {
                        holder.mapResultView.setData(item);
                    }
                    holder.mapResultView.setVisibility(isPreview() ? View.GONE : View.VISIBLE);
                    // Map rows never show charts.
                    holder.hideCharts();
                    break;
                }
                default:
                    break;
            }
            return view;
        }

        /**
         * Binds the media part shared by all row types, passing the 1-based number and the
         * isNumbered flag.
         */
        private void bindViewHolder(QuestionInfo.Question item, BaseViewHolder holder, int position) {
            holder.mediaView.bind(item, position, isNumbered());
        }

        public class BaseViewHolder {
            QuestionnaireMediaView mediaView;

            QuestionBarChart barChart;
            QuestionPieChart pieChart;
            QuestionRadarChart radarChart;

            /**
             * Looks up the three chart views only when charts are enabled. Otherwise the fields
             * stay null, which hideCharts and bindChartData allow for.
             */
            public void bindCharts(View view) {
                if (!isChartEnabled()) {
                    return;
                }

                radarChart = (QuestionRadarChart) view.findViewById(R.id.radar_chart);
                barChart = (QuestionBarChart)view.findViewById(R.id.bar_chart);
                pieChart = (QuestionPieChart) view.findViewById(R.id.pie_chart);
            }

            public void bindChartData(QuestionInfo.Question question) {
                // A null chart type or disabled charts hides all three charts. Otherwise only the
                // matching chart is shown and fed the options; for example, type 2 shows the bar
                // chart. An unknown type leaves all three gone, and an empty option list hides the
                // chosen chart again.
                if (question.chartType == null) {
                    hideCharts();
                    return;
                }

                if (!isChartEnabled()) {
                    hideCharts();
                    return;
                }

                // chart type: 1 pie, 2 bar, 3 radar
                radarChart.setVisibility(question.chartType.equals(3) ? View.VISIBLE : View.GONE);
                pieChart.setVisibility(question.chartType.equals(1) ? View.VISIBLE : View.GONE);
                barChart.setVisibility(question.chartType.equals(2) ? View.VISIBLE : View.GONE);

                ChartView chart;
                switch (question.chartType) {
                    case 3:
                        chart = radarChart;
                        break;
                    case 2:
                        chart = barChart;
                        break;
                    case 1:
                        chart = pieChart;
                        break;
                    default:
                        return;
                }
                List<QuestionInfo.Option> options = question.getOptions();
                if (Utility.isCollectionNotEmpty(options)) {
                    chart.setDatas(options);
                } else {
                    chart.setVisibility(View.GONE);
                }
            }

            public void hideCharts() {
                // The null checks cover holders whose charts were never looked up.
                if (radarChart != null) {
                    radarChart.setVisibility(View.GONE);
                }

                if (barChart != null) {
                    barChart.setVisibility(View.GONE);
                }

                if (pieChart != null) {
                    pieChart.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Each holder subclass adds the one result view its row layout binds.
         */
        public class SingleViewHolder extends BaseViewHolder {
            QuestionOptionResultView optionResultView;
        }

        public class EssayViewHolder extends BaseViewHolder {
            QuestionnaireEssayResultView essayResultView;
        }

        public class StaticViewHolder extends BaseViewHolder {
            QuestionnaireStaticResultView staticResultView;
        }

        public class ScoreViewHolder extends BaseViewHolder {
            QuestionnaireScoreResultView scoreResultView;
        }

        public class MapViewHolder extends BaseViewHolder {
            QuestionnaireMapResultView mapResultView;
        }
    }
}
