/*
 * Shows a grid of score cells numbered 1 to N for a score question, where N is the first option's
 * start value. setScoreQuestion and setQuestionInfo each build a fresh ScoreAdapter and may
 * preselect a score. onItemClick reports the question id, the first option's id and the tapped
 * score to the listener, then moves the highlight. setQuestionInfo reads the listener and
 * cacheData, so setListener and setCacheData must be called before it.
 */
package cn.soldalix.groups.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.ui.comm_view.ExtendGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QuestionScoreGridView extends ExtendGridView implements AdapterView.OnItemClickListener {

    /**
     * Captured at bind time and sent back with every tap, together with optionId.
     */
    private Long questionId;
    private Long optionId;
    private ScoreSelectListener listener;
    private ScoreAdapter adapter;
    /**
     * Keyed by question id. The content of the first cached option holds the saved score as text.
     */
    private HashMap<Long,ArrayList<QuestionInfo.Option>> cacheData;

    public QuestionScoreGridView(Context context) {
        super(context);
    }

    /**
     * Preselects a score only when selectedScore is positive. It does not register this view for
     * item clicks, so taps are reported only if setQuestionInfo or the caller registered it.
     */
    public void setScoreQuestion(QuestionInfo.Question question,int selectedScore){
        setInScrollContainer(true);
        if(question == null){
            setVisibility(GONE);
        }else{
            this.questionId = question.getId();
            List<QuestionInfo.Option> options = question.getOptions();
            if(options == null || options.isEmpty()){
                setVisibility(GONE);
            }else{
                setVisibility(VISIBLE);
                QuestionInfo.Option option = options.get(0);
                this.optionId = option.getId();
                // The start value is the cell count; for example, 5 gives cells 1 to 5.
                int maxScore = option.getStartValue();
                adapter = new ScoreAdapter(maxScore,getContext());
                if(selectedScore>0) {
                    adapter.setSelectedScore(selectedScore);
                }
                setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(listener != null) {
            // Positions start at zero and scores at one, so position 2 reports a score of 3.
            int score = position + 1;
            listener.onScoreSelected(questionId,optionId,score);
            // The highlight moves only when a listener exists, because this block sits inside the
            // listener check.
            if(adapter != null){
                adapter.setSelectedScore(score);
                adapter.notifyDataSetChanged();
            }
        }
    }

    public void setCacheData(HashMap<Long,ArrayList<QuestionInfo.Option>> data){
        this.cacheData = data;
    }

    public void setListener(ScoreSelectListener listener) {
        this.listener = listener;
    }

    public void setQuestionInfo(QuestionInfo.Question question) {
        setInScrollContainer(true);
        if(question == null){
            setVisibility(GONE);
        }else{
            this.questionId = question.getId();
            List<QuestionInfo.Option> options = question.getOptions();
            if(options == null || options.isEmpty()){
                setVisibility(GONE);
            }else{
                setVisibility(VISIBLE);

                QuestionInfo.Option option = options.get(0);
                this.optionId = option.getId();
                int maxScore = option.getStartValue();


                String index = null;
                adapter = new ScoreAdapter(maxScore,getContext());
                // With a listener the grid is interactive and the saved score comes from
                // cacheData. Without one it is display-only and the option's own content is taken
                // as the score.
                if(listener != null) {
                    setOnItemClickListener(this);
                    if (cacheData != null && cacheData.containsKey(questionId)) {
                        ArrayList<QuestionInfo.Option> options1 = cacheData.get(questionId);
                        if(options1 != null && !options1.isEmpty()) {
                            index = options1.get(0).getContent();
                        }
                    }

                }else{
                    index = option.getContent();
                }

                // The content must be an integer string. Empty or null leaves no cell selected,
                // and non-integer text makes parseInt throw.
                if (!StringUtils.isEmpty(index)) {
                    adapter.setSelectedScore(Integer.parseInt(index));
                }

                setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The count equals the maximum score, and each item and id is its position. A selectedScore of
     * 0 means no cell is selected, since scores start at 1.
     */
    private class ScoreAdapter extends BaseAdapter {

        private int itemCount;
        private int selectedScore;
        private LayoutInflater inflater;

        public ScoreAdapter(int count,Context context) {
            this.itemCount = count;
            this.inflater = LayoutInflater.from(context);
        }

        public void setSelectedScore(int score) {
            this.selectedScore = score;
        }

        @Override
        public int getCount() {
            return itemCount;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each reused cell keeps its child views in a holder stored as its tag, so they are
            // looked up only when the cell is first inflated.
            ScoreViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.score_item, parent, false);
                holder = new ScoreViewHolder();
                holder.scoreText = (TextView) convertView.findViewById(R.id.score_text);
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                convertView.setTag(holder);
            } else {
                holder = (ScoreViewHolder) convertView.getTag();
            }

            int score = position + 1;
            holder.scoreText.setText(String.valueOf(score));
            // Only the cell whose score equals selectedScore gets the pressed text colour and
            // background. All other cells are reset, which matters for reused cells.
            if (score != selectedScore) {
                holder.scoreText.setTextColor(getResources().getColor(R.color.rating_childs_bar_item_text));
            } else {
                holder.scoreText.setTextColor(getResources().getColor(R.color.rating_childs_bar_item_text_pressed));
            }
            holder.icon.setBackgroundResource(score == selectedScore ? R.drawable.bg_rating_childs_bar_item_pressed :
                    R.drawable.bg_rating_childs_bar_item);

            return convertView;
        }

        private class ScoreViewHolder {
            TextView scoreText;
            ImageView icon;
        }
    }

    public QuestionScoreGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuestionScoreGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public QuestionScoreGridView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Receives the ids captured at the last bind and the one-based score.
     */
    public interface ScoreSelectListener {
        void onScoreSelected(Long questionId,Long optionId, int score);
    }
}
