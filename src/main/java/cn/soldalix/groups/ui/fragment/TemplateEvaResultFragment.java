/*
 * Shows evaluation subjects with their scores, taken from a JSON list passed in the "text"
 * argument. onCreate stores the string, onViewCreated attaches a ScoreAdapter to the list, and
 * onActivityCreated parses the string with Gson into MetaData2 items and hands them to the
 * adapter. If the string is missing or empty, the fragment closes itself. Each row shows a name
 * and a formatted score, with the arrow hidden.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.TemplateMessage;
import cn.soldalix.groups.ui.adapter.SectionListAdapter;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

@FragmentName("TemplateEvaResultFragment")
public class TemplateEvaResultFragment extends BaseListFragment4 implements View.OnClickListener {

    private ScoreAdapter adapter;
    /**
     * Stays null when the arguments have no "text" key, which makes onActivityCreated close the
     * fragment.
     */
    private String evaluationJson;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIAction.setTitleText(this, R.string.evaluation_subjects);
        listView.setAdapter(ensureAdapter());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A missing or empty string finishes the fragment rather than showing an empty list. JSON
        // that parses to null or an empty list leaves the list empty but keeps the fragment open.
        if (StringUtils.isEmpty(evaluationJson)) {
            finishSelf();
            return;
        }
        // The anonymous TypeToken subclass keeps the generic list type, so Gson builds MetaData2
        // objects rather than plain maps.
        List<TemplateMessage.Template.MetaData2> items = new Gson().fromJson(evaluationJson, new TypeToken<List<TemplateMessage.Template.MetaData2>>() {
        }.getType());
        if (items != null && !items.isEmpty()) {
            showResults(items);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The right title button closes the screen; every other click goes to the base class.
        if (id == R.id.title_right_img_btn) {
            finishSelf();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle.containsKey("text")) {
            evaluationJson = bundle.getString("text");
        }
    }

    /**
     * Shared by onViewCreated and showResults, so both use the one adapter the list view holds,
     * whichever runs first.
     */
    private ScoreAdapter ensureAdapter() {
        if (adapter == null) {
            adapter = new ScoreAdapter(getActivity());
        }
        return adapter;
    }

    private void showResults(List<TemplateMessage.Template.MetaData2> items) {
        ScoreAdapter adapter = ensureAdapter();
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    private class ScoreAdapter extends SectionListAdapter {
        private LayoutInflater inflater;

        public ScoreAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            setDividerAfterLast(false);
        }

        /**
         * Every row reports view type 1, so createView always takes the branch below. Any other
         * type would get convertView back unchanged.
         */
        @Override
        public int getItemViewType(int position) {
            return 1;
        }

        @Override
        public View createView(int position, View convertView, ViewGroup parent, int viewType) {
            if (viewType == 1) {
                ScoreViewHolder holder;
                // Rows are recycled: a new view stores its holder as its tag, and a reused view
                // gets the holder back from that tag.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.pref_item_a, parent, false);
                    holder = new ScoreViewHolder();
                    holder.keyView = (TextView) convertView.findViewById(R.id.key);
                    holder.valueView = (TextView) convertView.findViewById(R.id.value);
                    holder.arrowView = (ImageView) convertView.findViewById(R.id.arrow);
                    convertView.setTag(holder);
                } else {
                    holder = (ScoreViewHolder) convertView.getTag();
                }
                TemplateMessage.Template.MetaData2 item = (TemplateMessage.Template.MetaData2) getItem(position);
                // For a null item the row is returned with whatever text it already held.
                if (item != null) {
                    holder.keyView.setText(StringUtils.emptyIfNull(item.getName()));
                    // The score fills the evaluation_results_score format string, with a null
                    // score shown as empty text.
                    holder.valueView.setText(getString(R.string.evaluation_results_score, StringUtils.emptyIfNull(item.getScore())));
                    holder.arrowView.setVisibility(View.GONE);
                }
            }
            return convertView;
        }

        public class ScoreViewHolder {
            TextView keyView;
            TextView valueView;
            ImageView arrowView;
        }
    }
}
