/*
 * Renders a question's options as a vertical list of rows, one for each non-null option that has
 * an id, and reuses row views cached by option id across calls to setOptions. Each row shows the
 * option's serial number and its content, either as styled text or in a web view when the content
 * needs one. Depending on the flags set beforehand, a row also shows selection state, correct or
 * wrong coloring, or per-option answer counts. A click on a row goes to an AnswerDetailListener if
 * one is set; otherwise, when only an OptionSelectListener is set, it toggles the option in a
 * shared map of selections keyed by question id, repaints the row backgrounds and reports the new
 * list. Flags and listeners are read during binding, so they must be set before setOptions for the
 * rows it builds to reflect them.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.Constants;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.data.QuestionOption;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 题目选项表现层
 */
public class PraxisOptionsView extends LinearLayout implements View.OnClickListener {

    /**
     * Whether the answer-count text in each row is shown. It is applied when a row is bound and,
     * through setProportionVisible, to rows already on screen.
     */
    private boolean proportionVisible = true;

    private LayoutInflater inflater;
    /**
     * Row views keyed by option id. Rows removed by clearViews stay here and are added back,
     * instead of being inflated again, when an option with the same id is bound. The map is
     * created lazily in bindOption and dropped by releaseViewCache.
     */
    private HashMap<Long, View> viewCache;

    /**
     * The list last passed to setOptions. refreshOptionBackgrounds walks it again to pair each
     * option with its row.
     */
    private List<QuestionOption> options;
    /**
     * Question type from setOptions. onClick treats "6" and "14" as allowing only one selected
     * option.
     */
    private String praxisType;

    /**
     * When set, rows show the option's own isSelected and isCorrent state through backgrounds and
     * text colors, overriding the selection-map look, and answer counts are hidden.
     */
    private boolean joinFlag;
  private AnswerDetailListener answerDetailListener;
    /**
     * When set, each row shows how many people chose the option, plus its percentage or rate.
     */
    private boolean isTeacher;

    /**
     * Selects the alternate set of row backgrounds; for teachers it also switches to the left-hand
     * count label instead of the regular one.
     */
    private boolean fromVc;

    /**
     * Fetched in setOptions and used for warning colors in bindOption, which is reached only
     * through setOptions.
     */
    private Resources resources;

    public void setFromVc(boolean fromVc) {
        this.fromVc = fromVc;
    }

    public void setIsTeacher(boolean isTeacher) {
        this.isTeacher = isTeacher;
    }

    public void setJoinFlag(boolean joinFlag) {
        this.joinFlag = joinFlag;
    }
    /**
     * Removes children from the front until none remain. The rows stay in viewCache, so a later
     * bind can reattach them.
     */
    private void clearViews() {
        while (getChildCount() > 0) {
            View view = getChildAt(0);
            removeViewAt(0);
        }
    }
  /**
   * Receives clicks when set and takes precedence over OptionSelectListener. index is the option's
   * 1-based position among non-null options, and optionId is its id as text.
   */
  public interface AnswerDetailListener {
    void onAnswerDetail(int index, String optionId);
  }
    public PraxisOptionsView(Context context) {
        super(context);
    }

    public PraxisOptionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PraxisOptionsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 设置数据
     *
     * @param options  选项集合
     * @param type     题目类型
     */
    public void setOptions(List<QuestionOption> options, String type) {
        resources = getContext().getResources();
        praxisType = type;
        this.options = options;
        // Clearing first detaches every row, so each bound option is re-added in list order. Child
        // indexes therefore line up with the order refreshOptionBackgrounds assumes.
        clearViews();
        // A null or empty list hides the whole view; the old rows have already been removed.
        if (options == null || options.isEmpty()) {
            setVisibility(View.GONE);
            return;
        }
        setVisibility(View.VISIBLE);
        // i counts non-null options from 1 and becomes the click index. An option with a null id
        // still advances it but gets no row; for [A, null, B], the rows get indexes 1 and 2.
        int i = 0;
        for (QuestionOption option : options) {
            if (option == null) {
                continue;
            }
            i++;
            bindOption(option, i, i == options.size());
        }
    }

    /**
     * 释放view cache
     */
    public void releaseViewCache() {
        // Forgets cached rows, so later binds inflate fresh ones. Rows currently attached stay
        // until the next setOptions clears them.
        if (viewCache != null) {
            viewCache.clear();
        }
        viewCache = null;
    }

    /**
     * 绑定数据
     *
     * @param option          选项
     * @param i             序号
     * @param lastItem        是否为最后一项
     */
    private void bindOption(QuestionOption option, int i, boolean lastItem) {
        // An option without an id can't be cached or matched against selections, so it produces no
        // row at all.
        if (option.getId() == null) {
            return;
        }
        if (inflater == null) {
            inflater = LayoutInflater.from(getContext());
        }
        View v = null;
        // Reuse the row cached for this option id if there is one; otherwise inflate a row without
        // attaching it and cache it.
        if (viewCache != null && viewCache.containsKey(option.getId())) {
            v = viewCache.get(option.getId());
        }
        if (v == null) {
            if (viewCache == null) {
                viewCache = new HashMap<Long, View>();
            }

            v = inflater.inflate(R.layout.praxis_option_item, this, false);
            viewCache.put(option.getId(), v);
        }
        // A cached row is re-added only when it is detached. If two options share an id, the
        // second finds the row the first just attached, so one row ends up showing the second
        // option's data.
        if (v.getParent() == null) {
            addView(v);
        }
        View proportionView = v.findViewById(R.id.proportion_view);
        TextView proportion = (TextView) v.findViewById(R.id.proportion);
        TextView proportionLeft = v.findViewById(R.id.proportion_left);
        ViewStub webViewStub = v.findViewById(R.id.web_view_stub);
        TextView praxisOptionValue = (TextView) v.findViewById(R.id.praxis_option_value);
        String optionContent = option.getContent();
        // Falls back to the raw content when conversion yields an empty string.
        String content = Utility.convertContent(optionContent);
        if (StringUtils.isEmpty(content)) {
            content = optionContent;
        }
        // Non-empty plain content is parsed as HTML into styled text; empty or null content is set
        // as is.
        if (!Utility.needsWebView(content)) {
            if (!StringUtils.isEmpty(content)) {
                praxisOptionValue.setText(Html.fromHtml(content));
            } else {
                praxisOptionValue.setText(content);
            }
            praxisOptionValue.setVisibility(View.VISIBLE);
            if (webViewStub != null) {
                webViewStub.setVisibility(View.GONE);
            }
        } else {
            View body = null;
            // ViewStub.inflate removes the stub from the layout. A reused row therefore finds no
            // stub, and the web view it already holds is loaded again.
            if (webViewStub != null) {
                // The alternate background and transparent web view color are applied only on this
                // first inflation; a reused row already carries them.
                body = webViewStub.inflate();
                MGWebView webView = (MGWebView) body.findViewById(R.id.webview);
                if (fromVc) {
                    body.setBackgroundResource(R.drawable.bg_vc_pref_item_none_divider);
                    webView.setBackgroundColor(getResources().getColor(R.color.transparent));
                }
                loadOptionWebView(webView, option);
                webViewStub.setVisibility(View.VISIBLE);
            } else {
                MGWebView webView = (MGWebView) v.findViewById(R.id.webview);
                loadOptionWebView(webView, option);
            }
            praxisOptionValue.setVisibility(View.GONE);
            // Web-content rows hide the text and count views; the teacher branch below may show
            // the count view again.
            proportionView.setVisibility(View.GONE);
        }

        View optionItemSelected = v.findViewById(R.id.option_item_selected);
        // The click target is hidden when no listener would receive the click. Otherwise it
        // carries the option and its index as tags for onClick.
        if (optionSelectListener == null && answerDetailListener == null) {
            optionItemSelected.setVisibility(View.GONE);
        } else {
            optionItemSelected.setTag(option);
            optionItemSelected.setTag(R.id.tag_id, i);
            optionItemSelected.setOnClickListener(this);
            optionItemSelected.setVisibility(View.VISIBLE);
        }
        View optionWebViewItem = v.findViewById(R.id.option_webview_item);
        if (fromVc) {
            optionWebViewItem.setBackgroundResource(R.drawable.bg_vc_pref_item_none_divider);
        }
        TextView title = (TextView) v.findViewById(R.id.title);
        title.setTextColor(getResources().getColor(R.color.bg_praxis_item_color));
        // A trailing period is added only when the serial number contains none: "A" becomes "A.",
        // while "1.1" stays as is. INVISIBLE rather than GONE keeps the title's space in the
        // layout.
        if (StringUtils.isEmpty(option.getSerialNumber())) {
            title.setVisibility(INVISIBLE);
        } else {
            title.setVisibility(VISIBLE);
            if (option.getSerialNumber().contains(".")) {
                title.setText(option.getSerialNumber());
            } else {
                title.setText(option.getSerialNumber() + ".");
            }
        }

        String questionId = String.valueOf(option.getQuestionId());
        String id = String.valueOf(option.getId());
        // Counts are hidden by default; only the teacher branch shows them.
        proportionView.setVisibility(View.GONE);
        // With a selection listener, the row looks selected when its id appears in the map's list
        // for its question. Ids are compared as strings because entries built by onClick hold only
        // an id.
        if (optionSelectListener != null) {
            if (optionSelectMap != null && optionSelectMap.containsKey(questionId)) {
                boolean find = false;
                for (QuestionOption optionInfo : optionSelectMap.get(questionId)) {
                    if (StringUtils.equals(String.valueOf(optionInfo.getId()), id)) {
                        find = true;
                        break;
                    }
                }
                if (find) {
                    if (fromVc) {
                        optionWebViewItem.setBackgroundResource(R.drawable.pref_vc_praxis_full_diver);
                    } else {
                        optionWebViewItem.setBackgroundResource(R.drawable.pref_praxis_full_diver);
                    }
                    optionWebViewItem.setSelected(true);
                } else {
                    if (fromVc) {
                        optionWebViewItem.setBackgroundResource(R.drawable.bg_vc_pref_item_none_divider);
                    } else {
                        optionWebViewItem.setBackgroundResource(R.drawable.bg_pref_item_none_divider);
                    }
                    optionWebViewItem.setSelected(false);
                }
            } else {
                if (fromVc) {
                    optionWebViewItem.setBackgroundResource(R.drawable.bg_vc_pref_item_none_divider);
                } else {
                    optionWebViewItem.setBackgroundResource(R.drawable.bg_pref_item_none_divider);
                }
                optionWebViewItem.setSelected(false);
            }
        }
        // This runs after the selection-map branch, so in join mode the option's own isSelected
        // wins. For text color, a correct option gets color 2 whether chosen or not, a chosen
        // wrong option gets 1, and an unchosen wrong option gets 3.
        if (joinFlag) {
            if (option.isSelected()) {
                if (fromVc) {
                    optionWebViewItem.setBackgroundResource(R.drawable.pref_vc_praxis_full_diver);
                } else {
                    optionWebViewItem.setBackgroundResource(R.drawable.pref_praxis_full_diver);
                }
                optionWebViewItem.setSelected(true);
                if (option.getIsCorrent() != null && Constants.EnableState.enabled.equals(option.getIsCorrent()
                )) {
                    applyTextColor(title, praxisOptionValue, 2);
                } else {
                    applyTextColor(title, praxisOptionValue, 1);
                }
            } else {
                if (fromVc) {
                    optionWebViewItem.setBackgroundResource(R.drawable.bg_vc_pref_item_none_divider);
                } else {
                    optionWebViewItem.setBackgroundResource(R.drawable.bg_pref_item_none_divider);
                }
                optionWebViewItem.setSelected(false);
                if (option.getIsCorrent() != null && Constants.EnableState.enabled.equals(option.getIsCorrent())) {
                    applyTextColor(title, praxisOptionValue, 2);
                } else {
                    applyTextColor(title, praxisOptionValue, 3);
                }
            }
            proportion.setVisibility(GONE);
            proportionView.setVisibility(GONE);
        }
        if (isTeacher) {
            Context context = getContext();
            // The color for correct counts defaults to the link color and is replaced by the
            // user's resolved color when UserInfo has a non-empty color2.
            int joinItemColor = context.getResources().getColor(R.color.link_text);
            UserInfo userInfo = UserInfo.getInstance();
            if (userInfo != null && !StringUtils.isEmpty(userInfo.getColor2())) {
                joinItemColor = userInfo.resolveColor(context);
            }
            // A missing proportion or join count is shown as 0. The label is the count followed by
            // the rate if given, else the percent: joinCount 3 and proportion 25 with no rate give
            // "3人,25%", and a rate of "30%" gives "3人,30%".
            int p = option.getProportion() == null ? 0 : option.getProportion();
            int c = option.getJoinCount() == null ? 0 : option.getJoinCount();
            if (fromVc) {
                proportionView.setVisibility(View.GONE);
                proportion.setVisibility(View.GONE);
                proportionLeft.setVisibility(View.VISIBLE);
                if (StringUtils.isEmpty(option.getRate())) {
                    proportionLeft.setText(c + "人" + "," + p + "%");
                } else {
                    proportionLeft.setText(c + "人" + "," + option.getRate());
                }
                // Correct options get the user color; all others get the warning color.
                if (option.getIsCorrent() != null && Constants.EnableState.enabled.equals(option.getIsCorrent())) {
                    proportionLeft.setTextColor(joinItemColor);
                } else {
                    proportionLeft.setTextColor(resources.getColor(R.color.text_warn));
                }
            } else {
                proportionView.setVisibility(View.GONE);
                proportionView.setVisibility(View.VISIBLE);
                proportion.setVisibility(View.VISIBLE);
                if (StringUtils.isEmpty(option.getRate())) {
                    proportion.setText(c + "人" + "," + p + "%");
                } else {
                    proportion.setText(c + "人" + "," + option.getRate());
                }

                // Hides the row arrow and then applies proportionVisible, so the count text may
                // stay hidden while its container is shown.
                v.findViewById(R.id.arrow).setVisibility(View.GONE);
                proportion.setVisibility(proportionVisible ? VISIBLE : GONE);
                if (option.getIsCorrent() != null && Constants.EnableState.enabled.equals(option.getIsCorrent())) {
                    proportion.setTextColor(joinItemColor);
                } else {
                    proportion.setTextColor(resources.getColor(R.color.text_warn));
                }

            }
        }
    }

    /**
     * Any optionType other than 1 or 2 keeps the default item color.
     */
    private void applyTextColor(TextView title, TextView praxisOptionValue, int optionType) {
        // 1 为异常选项颜色，2为正确选项颜色，3为常规选项颜色
        int colorPara = R.color.bg_praxis_item_color;
        if (optionType == 2) {
            colorPara = R.color.link_text;
        }
        if (optionType == 1) {
            colorPara = R.color.text_warn;
        }
        title.setTextColor(getResources().getColor(colorPara));
        praxisOptionValue.setTextColor(getResources().getColor(colorPara));
    }

    /**
     * Does nothing if the value is unchanged. With batch false, only later binds see the new
     * value; with batch true, the count view of every current child is updated too, which relies
     * on each child being an option row.
     */
    public void setProportionVisible(boolean visible, boolean batch) {
        if (proportionVisible != visible) {
            proportionVisible = visible;
            if (batch) {
                int count = getChildCount();
                if (count > 0) {
                    for (int i = 0; i < count; i++) {
                        ((TextView) getChildAt(i).findViewById(R.id.proportion)).setVisibility(
                                proportionVisible ? VISIBLE : GONE);
                    }
                }
            }
        }
    }

    /**
     * 加载HTML格式的题目选项内容
     *
     * @param webView 显示内容的 web view
     * @param option 选项
     */
    private void loadOptionWebView(MGWebView webView, QuestionOption option) {
        // Uses the raw option content, not the converted text that bindOption checked. In join
        // mode the HTML text color follows the same cases as applyTextColor: one color for a
        // correct option, another for a chosen wrong option, and a default for an unchosen wrong
        // one.
        String html = option.getContent();
        if (joinFlag) {
            String textColor = "#222222";
            if (option.isSelected()) {
                if (option.getIsCorrent() != null && Constants.EnableState.enabled.equals(option.getIsCorrent())) {
                    textColor = "#2DBE60";
                } else {
                    textColor = "#EA3C00";
                }
            } else {
                if (option.getIsCorrent() != null && Constants.EnableState.enabled.equals(option.getIsCorrent())) {
                    textColor = "#2DBE60";
                }
            }
            html = Utility.applyHtmlTextColor(html, textColor);
        }
        Utility.setupWebView(webView, webView.getContext());
        Utility.loadHtml(webView, html, Constants.PRAXIS_CLASS_PATH);
        webView.setVisibility(View.VISIBLE);
    }

    /**
     * Selected options per question id, shared with the caller by reference. onClick adds and
     * removes entries in these lists in place, and bindOption and refreshOptionBackgrounds read
     * them. The map must be set before any click when only an OptionSelectListener is registered.
     */
    private HashMap<String, List<QuestionOption>> optionSelectMap;

    private OptionSelectListener optionSelectListener;

    public void setOptionSelectListener(OptionSelectListener optionSelectListener) {
        this.optionSelectListener = optionSelectListener;
    }

    public void setOptionSelectMap(HashMap<String, List<QuestionOption>> optionSelectMap) {
        this.optionSelectMap = optionSelectMap;
    }

    /**
     * onOptionsChanged receives the live list from optionSelectMap after each toggle;
     * onOptionSelected is not called by this view.
     */
    public interface OptionSelectListener {
        void onOptionSelected(String questionId, int resId);
        void onOptionsChanged(String questionId, List<QuestionOption> options);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.option_item_selected: {
                // Same condition that hides the click target in bindOption.
                if (optionSelectListener == null && answerDetailListener == null) {
                    return;
                }
                QuestionOption option = (QuestionOption) v.getTag();
                if (option == null) {
                    return;
                }
                String questionId = String.valueOf(option.getQuestionId());
                String selectOptionId = String.valueOf(option.getId());
                if (answerDetailListener != null) {
                    // The index tag holds the 1-based count assigned in setOptions.
                    int index = (int) v.getTag(R.id.tag_id);
                    answerDetailListener.onAnswerDetail(index, selectOptionId);

                } else {

                    // Creates the question's list on the first click so that toggling can work on
                    // it in place.
                    if (!optionSelectMap.containsKey(questionId)) {
                        optionSelectMap.put(questionId, new ArrayList<QuestionOption>());
                    }
                    List<QuestionOption> selectedOptions = optionSelectMap.get(questionId);
                    // Types "6" and "14" keep a single choice: the list is cleared first, so the
                    // clicked option is always added, and clicking an already chosen option leaves
                    // it chosen. Other types toggle, so a second click on the same option removes
                    // it.
                    if ("6".equals(praxisType) || "14".equals(praxisType)) {
                        selectedOptions.clear();
                    }
                    boolean isRemoveSelected = false;
                    QuestionOption selectedOption = null;
                    for (QuestionOption o : selectedOptions) {
                        if (StringUtils.equals(String.valueOf(o.getId()), selectOptionId)) {
                            isRemoveSelected = true;
                            selectedOption = o;
                            break;
                        }
                    }
                    if (isRemoveSelected) {
                        selectedOptions.remove(selectedOption);
                    } else {
                        // The stored entry holds only the id, which round-trips from text through
                        // Long.parseLong.
                        QuestionOption seletedOption = new QuestionOption();
                        seletedOption.setId(Long.parseLong(selectOptionId));
                        selectedOptions.add(seletedOption);
                    }
                    // All rows are repainted before notifying, because clearing for single-choice
                    // types can deselect other rows.
                    refreshOptionBackgrounds();
                    optionSelectListener.onOptionsChanged(questionId, selectedOptions);
                }
            }
            break;
        }
    }

    /**
     * 刷新选中题目选项的背景
     */
    private void refreshOptionBackgrounds() {
        // i indexes children. Null options and options with null ids are skipped without advancing
        // it, which matches the rows setOptions created, so each option meets its own row.
        int i = 0;
        for (QuestionOption option : options) {
            if (option == null || option.getId() == null) {
                continue;
            }
            View view = getChildAt(i++);
            if (view == null) {
                continue;
            }
            int c = options.size() - 1;

            View optionView = view.findViewById(R.id.option_webview_item);
            if (optionView == null) {
                continue;
            }
            // The alternate background is set first and then replaced in each branch below.
            if (fromVc) {
                optionView.setBackgroundResource(R.drawable.bg_vc_pref_item_none_divider);
            }
            String id = String.valueOf(option.getId());
            String questionId = String.valueOf(option.getQuestionId());
            // No list for this question means none of its options is selected.
            if (!optionSelectMap.containsKey(questionId)) {
                if (fromVc) {
                    optionView.setBackgroundResource(R.drawable.bg_vc_pref_item_none_divider);
                } else {
                    optionView.setBackgroundResource(R.drawable.bg_pref_item_none_divider);
                }
                optionView.setSelected(false);
                continue;
            }

            List<QuestionOption> optionLists = optionSelectMap.get(questionId);
            if (optionLists != null) {
                boolean find = false;
                for (QuestionOption optionInfo : optionLists) {
                    if (StringUtils.equals(String.valueOf(optionInfo.getId()), id)) {
                        find = true;
                        break;
                    }
                }
                if (find) {
                    if (fromVc) {
                        optionView.setBackgroundResource(R.drawable.pref_vc_praxis_full_diver);
                    } else {
                        optionView.setBackgroundResource(R.drawable.pref_praxis_full_diver);
                    }
                    optionView.setSelected(true);
                } else {
                    if (fromVc) {
                        optionView.setBackgroundResource(R.drawable.bg_vc_pref_item_none_divider);
                    } else {
                        optionView.setBackgroundResource(R.drawable.bg_pref_item_none_divider);
                    }
                    optionView.setSelected(false);
                }
            } else {
                if (fromVc) {
                    optionView.setBackgroundResource(R.drawable.bg_vc_pref_item_none_divider);
                } else {
                    optionView.setBackgroundResource(R.drawable.bg_pref_item_none_divider);
                }
                optionView.setSelected(false);
            }
        }
    }

    /**
     * Registers the listener that takes clicks ahead of OptionSelectListener.
     */
    public void setAnserDetailListener(AnswerDetailListener l) {
        answerDetailListener = l;
    }
}
