/*
 * Renders a list of questionnaire questions, choosing one of five row layouts for each question
 * from its type string. getItemViewType maps the type to a layout index. createView inflates that
 * layout once, caches its child views in a holder stored as the view tag, and on recycling rebinds
 * the holder with the question and its one-based number. Score rows get a nested grid adapter
 * whose cell count comes from the first option's start value. Statistic and key-value rows format
 * text from the first option through string resources.
 */
package cn.soldalix.architecture.clock;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.QuestionInfo;
import cn.soldalix.groups.ui.adapter.ContextListAdapter;
import cn.soldalix.groups.ui.view.QuestionnaireMediaView;
import cn.soldalix.groups.ui.view.QuestionnaireOptionView;
import cn.soldalix.groups.ui.view.membergrid.FlaggedBaseAdapter;
import cn.soldalix.groups.ui.view.membergrid.MemberGridExtGridView;
import cn.soldalix.groups.utils.StringUtils;

import java.util.List;

public class QuestionnaireAdapter extends ContextListAdapter<QuestionInfo.Question> {

    /**
     * Context kept from construction and used only to resolve the formatted string resources for
     * statistic and key-value rows.
     */
    private final Context context2;

    public QuestionnaireAdapter(Context context) {
        super(context);
        context2 = context;
    }

    @Override
    public View createView(int position, View convertView, ViewGroup parent) {
        // ListView only hands back a convertView built for the same view type, which is why each
        // branch can cast the tag to its own holder class. This relies on getItemViewType staying
        // within 0..4 to match getViewTypeCount.
        View view = convertView;
        int type = getItemViewType(position);
        QuestionInfo.Question item = getItem(position);
        // Case numbers are the layout indices from getItemViewType, not the raw question types:
        // type "5" arrives here as 3 and type "4" as 2.
        switch (type) {
            case 0: {
                SingleChoiceViewHolder holder;
                if (view == null) {
                    holder = new SingleChoiceViewHolder();
                    view = getInflater().inflate(R.layout.questionnaire_single_item, parent, false);
                    holder.mediaView = view.findViewById(R.id.questionnaire_media_view);
                    holder.optionsView = view.findViewById(R.id.options_view);
                    view.setTag(holder);
                } else {
                    holder = (SingleChoiceViewHolder) view.getTag();
                }
                // Numbers are one-based for display, so the row at position 0 is shown as question
                // 1.
                bindItem(item, holder, position + 1);
                // The option list goes to the option view on every bind, replacing whatever a
                // recycled row showed.
                holder.optionsView.setOptionInfos(item.getOptions());
                break;
            }
            case 1: {
                MediaViewHolder holder;
                if (view == null) {
                    holder = new MediaViewHolder();
                    view = getInflater().inflate(R.layout.questionnaire_essay_item, parent, false);
                    holder.mediaView = view.findViewById(R.id.questionnaire_media_view);
                    view.setTag(holder);
                } else {
                    holder = (MediaViewHolder) view.getTag();
                }
                bindItem(item, holder, position + 1);
                break;
            }
            case 3: {
                ScoreViewHolder holder;
                if (view == null) {
                    holder = new ScoreViewHolder();
                    view = getInflater().inflate(R.layout.questionnaire_score_item, parent, false);
                    holder.mediaView = view.findViewById(R.id.questionnaire_media_view);
                    holder.gridView = view.findViewById(R.id.grid);
                    holder.gridView.setInScrollContainer(true);
                    view.setTag(holder);
                } else {
                    holder = (ScoreViewHolder) view.getTag();
                }
                bindItem(item, holder, position + 1);
                List<QuestionInfo.Option> options = item.getOptions();
                // A missing or empty option list hides the grid, so a recycled row's old grid does
                // not stay visible.
                if (options != null && !options.isEmpty()) {
                    QuestionInfo.Option option = options.get(0);
                    // The first option's start value is the number of score cells: a value of 5
                    // gives cells labelled 1 to 5. A new grid adapter is created on every bind.
                    int count = option.getStartValue();
                    ScoreGridAdapter adapter = new ScoreGridAdapter(count);
                    holder.gridView.setVisibility(View.VISIBLE);
                    holder.gridView.setMembers(adapter);
                    holder.gridView.refresh();
                } else {
                    holder.gridView.setVisibility(View.GONE);
                }

                break;
            }
            case 2: {
                StaticsViewHolder holder;
                if (view == null) {
                    holder = new StaticsViewHolder();
                    view = getInflater().inflate(R.layout.questionnaire_statics_item, parent, false);
                    holder.mediaView = view.findViewById(R.id.questionnaire_media_view);
                    holder.staticsValue = view.findViewById(R.id.statics_value);
                    view.setTag(holder);
                } else {
                    holder = (StaticsViewHolder) view.getTag();
                }

                bindItem(item, holder, position + 1);
                List<QuestionInfo.Option> options = item.getOptions();
                // Start value, end value and unit (null replaced by empty) come from the first
                // option and fill the statistics format string. With no options the text view is
                // hidden, so recycled text does not linger.
                if (options != null && !options.isEmpty()) {
                    QuestionInfo.Option option = options.get(0);
                    int startCount = option.getStartValue();
                    int endCount = option.getEndValue();
                    String unit = StringUtils.nullToEmpty(option.getUnit());
                    holder.staticsValue.setVisibility(View.VISIBLE);
                    holder.staticsValue.setText(context2.getString(R.string.questionnaire_statics_fmt, startCount, endCount, unit));
                } else {
                    holder.staticsValue.setVisibility(View.GONE);
                }
                break;
            }
            case 4: {
                KeyValueViewHolder holder;
                // Key-value rows reuse the generic preference item layout and have no media view,
                // so bindItem is not called for them. The value column is right-aligned once, at
                // inflation.
                if (view == null) {
                    view = getInflater().inflate(R.layout.pref_item, parent, false);
                    holder = new KeyValueViewHolder();
                    holder.keyView = view.findViewById(R.id.key);
                    holder.valueView = view.findViewById(R.id.value);
                    holder.valueView.setGravity(Gravity.RIGHT);
                    view.setTag(holder);
                } else {
                    holder = (KeyValueViewHolder) view.getTag();
                }
                // The key shows the one-based number, the question title and a fixed
                // data-collection label through one format resource.
                String title = context2.getString(R.string.questionnaire_title_fmt, position + 1,
                        item.getTitle(), context2.getString(R.string.data_collection_ques));
                title = StringUtils.nullToEmpty(title);
                holder.keyView.setText(title);
                // This branch reads the first option directly, so a type "10" question must carry
                // at least one option.
                QuestionInfo.Option option = item.getOptions().get(0);
                holder.valueView.setText(context2.getString(R.string.unit_fmt, option.getUnit()));
                break;
            }
        }
        return view;
    }

    @Override
    public int getItemViewType(int position) {
        // Types "1" and "2" share the single-choice layout, "3" uses the essay layout, "5" the
        // score grid, "4" statistics and "10" the key-value row. Any other type, including null,
        // falls back to 0, the single-choice layout.
        QuestionInfo.Question question = getItem(position);
        String type = question.getType();
        int result = 0;
        if ("1".equals(type) || "2".equals(type)) {
            result = 0;
        } else if ("3".equals(type)) {
            result = 1;
        } else if ("5".equals(type)) {
            result = 3;
        } else if ("4".equals(type)) {
            result = 2;
        } else if ("10".equals(type)) {
            result = 4;
        }
        return result;
    }

    /**
     * Used for every holder derived from MediaViewHolder: hands the question and its display
     * number to the media view that heads each of those rows.
     */
    private void bindItem(QuestionInfo.Question item, MediaViewHolder holder, int position) {
        holder.mediaView.setQuestion(item, position);
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType can return (0 to 4), or
        // recycling would hand one layout's view to another.
        return 5;
    }

    /**
     * Base holder for the four layouts that start with a QuestionnaireMediaView;
     * KeyValueViewHolder stands apart because its layout has none.
     */
    public class MediaViewHolder {
        QuestionnaireMediaView mediaView;
    }

    public class SingleChoiceViewHolder extends MediaViewHolder {
        QuestionnaireOptionView optionsView;
    }

    public class StaticsViewHolder extends MediaViewHolder {
        TextView staticsValue;
    }

    public class KeyValueViewHolder {
        TextView keyView;
        TextView valueView;
    }

    /**
     * Backs the score grid with a fixed number of cells. Items carry nothing but their positions,
     * and each cell is labelled position + 1.
     */
    private class ScoreGridAdapter extends FlaggedBaseAdapter {

        int count;

        public ScoreGridAdapter(int count) {
            this.count = count;
        }

        @Override
        public View getView(View convertView, LayoutInflater inflater, ViewGroup parent, int position) {
            View view = convertView;
            ScoreTextHolder holder;
            // Grid cells are recycled the same way as the outer rows, with the text view cached in
            // a tag holder.
            if (view == null) {
                view = inflater.inflate(R.layout.score_item, parent, false);
                holder = new ScoreTextHolder();
                holder.scoreText = view.findViewById(R.id.score_text);
                view.setTag(holder);
            } else {
                holder = (ScoreTextHolder) view.getTag();
            }

            // Labels are one-based: position 0 shows "1".
            holder.scoreText.setText(String.valueOf(position + 1));
            return view;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Object getItem(int position) {
            // Items carry no data beyond their index, so the position itself is returned.
            return position;
        }

        private class ScoreTextHolder {
            TextView scoreText;
        }
    }

    public class ScoreViewHolder extends MediaViewHolder {
        MemberGridExtGridView gridView;
    }
}
