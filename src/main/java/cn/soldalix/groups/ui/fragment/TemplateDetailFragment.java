/*
 * Shows one evaluation template as a set of summary header rows followed by its categories, with
 * each category's children listed after it at the same level. onCreate reads the template id,
 * group number, message type and text from the arguments. onActivityCreated renders any cached
 * TemplateMessage and then requests the detail, and handleResponse sends a successful reply
 * through the same renderTemplate path. Header rows are added once, guarded by headersAdded, while
 * the item list is cleared and refilled on every render. The confirm button returns the text
 * argument to the caller, and two header rows open the evaluation subjects or results screens with
 * JSON taken from the template.
 */
package cn.soldalix.groups.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CourseManager;
import cn.soldalix.groups.logic.transport.data.CategoryInfo;
import cn.soldalix.groups.logic.transport.data.TemplateMessage;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.adapter.ContextListAdapter;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.ui.view.OptionsDialog;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 模板详情
 * */
@FragmentName("TemplateListDatialFragment")
public class TemplateDetailFragment  extends BaseFragment2 implements View.OnClickListener ,
		OptionsDialog.OnItemSelectedListener {


	/**
	 * When this is 1315 or 1316 the evaluation results row is left out.
	 */
	private String messageType;//消息类型

	/**
	 * Used with groupNumber both for the cache key and for the detail query.
	 */
	private String templateId;// [ 模板Id ]

	private String groupNumber; //[ 组编号 ]


	private ListView listView;
	private View emptyView;

	/**
	 * Template from the most recent render, either cached or fresh.
	 */
	private TemplateMessage.Template templateDetail;
	private TemplateEvaluationAdapter adapter;
	/**
	 * One list reused across renders, cleared each time before refilling.
	 */
	private List<TemplateMessage.Template.Category> items;
	private CourseManager templateLogic;
	/**
	 * The template's extension string, forwarded unchanged to the subjects screen.
	 */
	private String evaluationSubjectJson;
	/**
	 * Template metadata, turned into JSON only when its row is tapped.
	 */
	private List<TemplateMessage.Template.MetaData2> evaluationResults;
	/**
	 * Cached and fresh replies both render, and ListView headers cannot be re-added, so the first
	 * render's headers stay in place.
	 */
	private boolean headersAdded;

	private TextView evaluationMethodView;
	/**
	 * From the arguments; returned unchanged on confirm, and an empty value makes confirm do
	 * nothing.
	 */
	private String text;

	/**
	 * Created lazily from the application context.
	 */
	private CourseManager getCourseManager() {
		if (templateLogic == null) {
			templateLogic = new CourseManager(getActivity().getApplicationContext());
		}
		return templateLogic;
	}

	@Override
	protected void handleResponse(Response response) {
		// A reply may come after the fragment is detached, when getActivity would be null.
		if (!isAdded()) {
			return;
		}
		int requestId = response.getRequestInfo().getRequestId();
		switch (requestId) {
			case 1306: {
				TemplateMessage t = (TemplateMessage) response.getData();
				// A failed reply shows an error and leaves the cached render on screen.
				if (t == null || t.getCode() != 1) {
					UIAction.showResponseError(this, getActivity(), response, 0);
					return;
				}
				renderTemplate(t);
			}
			break;
			default:
				super.handleResponse(response);
				break;
		}
	}

	@Override
	@Nullable
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.template_detial_pref_list_view, container, false);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		String userId = getCurrentUserId();
		// The cache key uses the same name, group number and template id as the query below.
		String key = CourseManager.buildCourseFileName(userId,"template_datial",groupNumber,templateId);
		TemplateMessage response = Utility.readCachedResponse(getActivity(), userId, key, TemplateMessage.class);
		if (response!= null) {
			renderTemplate(response);
		}
		initHandler();
		getCourseManager().queryTemplateDetail(getCurrentUserId(),"template_datial",true, templateId,groupNumber,new WeakRefResponseListener(this));

	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		// Clicks are told apart by view id; the clickable header rows share one id and are told
		// apart by the tag set in addEvaluationHeaders.
		if (id == R.id.title_left_img_btn) {
			getActivity().onBackPressed();
		} else if (id == R.id.title_right_img_btn) {
			if (StringUtils.isEmpty(text)) {
				return;
			}
			Intent intent = new Intent();
			intent.putExtra("text", text);
			finishWithResult(intent);
		} else if (id == R.id.item) {

			final String tag = (String) v.getTag();
			// The subjects screen receives the raw extension JSON.
			if ("template_eva_subject".equals(tag)) {
				startActivity(NormalActivity.newEvaluationSubjectsIntent(getActivity(), evaluationSubjectJson));
			} else if ("template_eva_result_detial".equals(tag)) {
				if (evaluationResults != null) {
					// The results list is serialised to JSON only at tap time.
					final String json = JsonUtils.getGson().toJson(evaluationResults);
					startActivity(NormalActivity.newEvaluationResultsIntent(getActivity(), json));
				}
			}


			}


		}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// Without arguments every field stays null; messageType is only overwritten when its key
		// is present.
		if (bundle != null) {
			if (bundle.containsKey("message_type")) {
				messageType = bundle.getString("message_type");
			}
			templateId=bundle.getString("template_id");
			groupNumber=bundle.getString("group_number");
			text = bundle.getString("text");
		}
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		UIAction.setTitle(this, R.string.publish_class_eva_template);

		UIAction.setLeftButton(view, R.drawable.ic_back, this);


			UIAction.setRightButton(view, R.drawable.ic_ok, this);


		// The list and empty view are looked up here and filled later by renderTemplate.
		listView = (ListView) view.findViewById(R.id.list);

		emptyView = view.findViewById(R.id.empty_view);

	}


	private void addEvaluationHeaders(TemplateMessage.Template t) {
		// Later renders skip this so that header rows are not added a second time.
		if (headersAdded) {
			return;
		}
		LayoutInflater inflater = LayoutInflater.from(getActivity());

		// The name row hides its arrow, gets no click listener and may wrap onto several lines.
		if (!StringUtils.isEmpty(t.getTitle())) {
			View itemView = inflater.inflate(R.layout.pref_item_a, listView, false);
			itemView.findViewById(R.id.arrow).setVisibility(View.GONE);
			UIAction.setItemKey(itemView, R.string.template_name);
			TextView depView = (TextView) itemView.findViewById(R.id.value);
			depView.setSingleLine(false);
			depView.setText(StringUtils.nullToEmpty(t.getTitle()));
			// Passing false to addHeaderView makes the row unselectable in the list.
			listView.addHeaderView(itemView, null, false);
		}
		evaluationSubjectJson = t.getExtension();

		if (!StringUtils.isEmpty(evaluationSubjectJson)) {
			// The extension is parsed as a JSON list of CategoryInfo only to count it; for example
			// three entries show 3 in the evaluation_subjects_count text.
			List<CategoryInfo> list = new Gson().fromJson(evaluationSubjectJson, new TypeToken<List<CategoryInfo>>(){}.getType());
			View itemView = inflater.inflate(R.layout.pref_item_a, listView, false);
			UIAction.setItemKey(itemView, R.string.evaluation_subjects);
			TextView depView = (TextView) itemView.findViewById(R.id.value);
			depView.setText(getString(R.string.evaluation_subjects_count, list.size()));
			itemView.setOnClickListener(this);
			itemView.setTag("template_eva_subject");
			listView.addHeaderView(itemView, null, false);
		}

		if (!StringUtils.isEmpty(t.getExtensionType())) {
			View itemView = inflater.inflate(R.layout.pref_item_a, listView, false);
			UIAction.setItemKey(itemView, R.string.evaluation_method);
			itemView.findViewById(R.id.arrow).setVisibility(View.GONE);
			evaluationMethodView = (TextView) itemView.findViewById(R.id.value);
			// Extension type "5" picks the first method text; any other non-empty value picks the
			// second.
			evaluationMethodView.setText(StringUtils.isEqual(t.getExtensionType(), "5") ? R.string.evaluation_method_first : R.string.evaluation_method_second);
			listView.addHeaderView(itemView, null, false);
		}

		evaluationResults = t.getMetaDatas();
		if (evaluationResults != null && !evaluationResults.isEmpty()) {
			// Message types 1315 and 1316 skip this row even when results exist.
			if (!"1315".equals(messageType) && !"1316".equals(messageType)) {
				View itemView = inflater.inflate(R.layout.pref_item_a, listView, false);
				UIAction.setItemKey(itemView, R.string.evaluation_results);
				TextView depView = (TextView) itemView.findViewById(R.id.value);
				depView.setText(getString(R.string.evaluation_results_grade, evaluationResults.size()));
				itemView.setOnClickListener(this);
				itemView.setTag("template_eva_result_detial");
				UIAction.setItemBackground(itemView, R.drawable.bg_pref_item_divider_none);
				listView.addHeaderView(itemView, null, false);
			}

		}

		// The section header is always added and shows the template's score next to the evaluation
		// content label.
		View itemView = inflater.inflate(R.layout.list_read_section_item, listView, false);
		TextView titleTextView = (TextView) itemView.findViewById(R.id.section_title);
		titleTextView.setText(R.string.evaluation_content);
	    TextView pushCount = (TextView) itemView.findViewById(R.id.push_count);
		pushCount.setText(getString(R.string.publish_subject_measurement_value, String.valueOf(t.getScore())));
		listView.addHeaderView(itemView, null, false);

		headersAdded = true;
	}

	@Override
	public void onItemSelected(OptionsDialog dialog, OptionsDialog.OptionItem item) {

	}




	private void renderTemplate(TemplateMessage temp) {
		// A null template leaves items empty, so no headers are added and the empty view is shown.
		templateDetail = temp.getTemplate();
		if (items == null) {
			items = new ArrayList<TemplateMessage.Template.Category>();
		} else {
			items.clear();
		}

		if(templateDetail!=null) {
			addEvaluationHeaders(templateDetail);
			List<TemplateMessage.Template.Category> queedsChildList = templateDetail.getCategories();
			if (queedsChildList != null && !queedsChildList.isEmpty()) {
				List<TemplateMessage.Template.Category.CategoryChild> childs;
				// Example: two categories with three children each give eight rows, each category
				// followed by its three children.
				for (TemplateMessage.Template.Category question : queedsChildList) {
					childs = question.getChildren();
					items.add(question);
					if (childs != null && !childs.isEmpty()) {
						// 子项展开为同级列表项
						for (TemplateMessage.Template.Category.CategoryChild child : childs) {
							// Each child is copied into a Category with its id, name, serial
							// number and score; the score becomes a string, and a null score stays
							// null.
							TemplateMessage.Template.Category c = new TemplateMessage.Template.Category();
							c.setId(child.getId());
							c.setName(child.getName());
							c.setScore(child.getScore() == null ? null : String.valueOf(child.getScore()));
							c.setSerialNumber(child.getSerialNumber());
							items.add(c);
						}
					}
				}
			}
		}
		// The empty view reflects the rebuilt item list, whether the render came from cache or the
		// network.
		if (items.isEmpty()) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}


            // The adapter is created on the first render; later renders reuse it and refresh it.
            if (adapter == null) {
                adapter = new TemplateEvaluationAdapter(getActivity());
                adapter.setItems(items);
                listView.setAdapter(adapter);
            } else {
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
            }

	}


/**
 * Binds each Category to a pref_template_item row, reusing views through a holder kept in the view
 * tag.
 */
private class TemplateEvaluationAdapter extends ContextListAdapter<TemplateMessage.Template.Category> {

	public TemplateEvaluationAdapter(Context context) {
		super(context);
	}

	@Override
	public View createView(int position, View convertView, ViewGroup parent) {
		TemplateEvaluationAdapter.ViewHolder holder;
		View view;
		// A new row is inflated and its holder stored only when no recycled view is given.
		if (convertView == null) {
			holder = new TemplateEvaluationAdapter.ViewHolder();
			view = getInflater().inflate(R.layout.pref_template_item, parent, false);
			holder.titleView = (TextView) view.findViewById(R.id.title);
			holder.contentView = (TextView) view.findViewById(R.id.content);
			holder.valueView = (TextView) view.findViewById(R.id.value);
			holder.arrowView = (ImageView) view.findViewById(R.id.arrow);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (TemplateEvaluationAdapter.ViewHolder) view.getTag();
		}

		TemplateMessage.Template.Category item = (TemplateMessage.Template.Category) getItem(position);

		bindItem(holder, item, position);

		return view;
	}

	public void bindItem(TemplateEvaluationAdapter.ViewHolder holder, TemplateMessage.Template.Category item, int position) {
		// The arrow and content line are hidden; the title shows the serial number and content,
		// each null shown as empty, joined by a space.
		holder.arrowView.setVisibility(View.GONE);
		holder.contentView.setVisibility(View.GONE);
		holder.titleView.setSingleLine(false);
		holder.titleView.setText(StringUtils.nullToEmpty(item.getSerialNumber()) +  " " + StringUtils.nullToEmpty(item.getContent()));
		holder.titleView.setTextColor(context.getResources().getColor(R.color.pref_item_key_normal));
		// The score is shown through the measurement-value format string, with null shown as
		// empty.
		holder.valueView.setText(getString(R.string.publish_subject_measurement_value, StringUtils.nullToEmpty(item.getScore())));
	}

	public class ViewHolder {
		TextView titleView;
		TextView contentView;
		TextView valueView;
		ImageView arrowView;
	}
}



}
