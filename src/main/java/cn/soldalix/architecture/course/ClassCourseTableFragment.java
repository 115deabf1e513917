/*
 * Shows one class's timetable for a chosen term period. After the activity is created it asks for
 * the list of periods; the first period becomes the selection, its name goes into the title date
 * view and, when it has both a start and an end time, the class table for that range is requested.
 * Tapping the title date opens a period picker, and the picked period goes through the same load
 * path. Responses come back through handleResponse, which routes the period list to applyPeriods
 * and the table to renderCourseTable.
 */
package cn.soldalix.architecture.course;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.CourseTableRequest;
import cn.soldalix.groups.logic.transport.data.BaseResp2;
import cn.soldalix.groups.logic.transport.data.CourseTablePeriodResp;
import cn.soldalix.groups.logic.transport.data.TimetableData;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.ui.view.table.ClassCourseTableViewInfo;
import cn.soldalix.groups.utils.AutowireUtils;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.UiUtils;
import cn.soldalix.groups.utils.Utility;

import com.soldalix.SimpleAutowire;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级课程表
 */
@FragmentName("ClassCourseTableFragment")
public class ClassCourseTableFragment extends BaseFragment {

    /**
     * Filled from the launch extras; shown only as the subtitle and not sent with any request.
     */
    @SimpleAutowire("group_name")
   private String mGroupName;
    /**
     * Sent as the group identifier in every class table request.
     */
    @SimpleAutowire("group_number")
   private String mGroupNumber;

   private CourseTableRequest requester;
   private TextView titleDateView;
   private ClassCourseTableViewInfo courseTableView;
   /**
    * Whole period list from the last period response, kept so the picker can be opened with it; it
    * stays null until that response arrives, which keeps the title click inert.
    */
   private ArrayList<CourseTablePeriodResp.Data> periods;
   private CourseTablePeriodResp.Data selectedPeriod;
   private View emptyView;

   /**
    * Time range of the period last passed to loadPeriod; both ends must be non-empty for a table
    * request to be sent.
    */
   private String periodStartTime;
   private String periodEndTime;

   /**
    * Builds an intent that starts this fragment inside NormalActivity, with the group values put
    * as extras for the autowired fields.
    */
   public static Intent newIntent(Context context, String groupName, String groupNumber, String groupId) {
      Intent intent = NormalActivity.createIntent(context, ClassCourseTableFragment.class);
      NormalActivity.applyIntentFlags(intent);
      AutowireUtils.putExtras(intent, ClassCourseTableFragment.class, groupName, groupNumber, groupId);
      return intent;
   }

   @Override
   protected void handleResponse(Response response) {
      // Responses can arrive after the fragment is detached, when views and resources are no
      // longer usable, so they are dropped.
      if (!isAdded()) {
         return;
      }
      int requestId = response.getRequestInfo().getRequestId();
      BaseResp2 ret = (BaseResp2) response.getData();
      switch (requestId) {
      // Period list response: a null body or any code other than 1 counts as failure and only
      // shows the server message.
      case 15875:
         hideProgressDialog();
         if (ret == null || ret.getCode() != 1) {
            UIAction.showResponseMessage(this, getActivity(), response, 0);
         } else {
            applyPeriods((CourseTablePeriodResp) ret);
         }
         break;
      // Class table response, handled the same way; the progress dialog is closed in both
      // outcomes.
      case 2562:
         hideProgressDialog();
         if (ret == null || ret.getCode() != 1) {
            UIAction.showResponseMessage(this, getActivity(), response, 0);
         } else {
            renderCourseTable((TimetableData) ret);
         }
         break;
      default:
         super.handleResponse(response);
         break;
      }
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      Context context = getAppContext();
      // The requester must exist before any loadPeriod call, since the period list and table
      // requests both go through it.
      requester = new CourseTableRequest(context);
      showProgressDialog(R.string.loading_data, true);
      initHandler();
      // Starts the chain: this response leads to applyPeriods and from there to the first table
      // request.
      requester.getCoursePeriods(new WeakRefResponseListener(this));
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // Only a confirmed result with data is read; a cancelled picker leaves the current period
      // and table as they are.
      if (resultCode == Activity.RESULT_OK && null != data) {
         switch (requestCode) {
         // Request code 1 is the one passed to the period picker in onClick.
         case 1:
            selectedPeriod = (CourseTablePeriodResp.Data) data.getSerializableExtra("select_course_period");
            if (selectedPeriod != null) {
               loadPeriod(selectedPeriod);
            }
            break;
         default:
            break;
         }
      }
   }

   @Override
   public void onClick(View v) {
      super.onClick(v);
      switch (v.getId()){
         case R.id.title_date:
            // Before the period list arrives, or when it is empty, tapping the title does nothing.
            if (Utility.isNotEmpty(periods)) {
               SelectCoursePeriodsFragment.launchForResult(this, 1, periods);
            }
            break;
         default:
            break;
      }
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
   }

   @Override
   public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      setTitleText(getString(R.string.group_time_table_title));
      UIAction.setSubTitleText(this, mGroupName);
      // Views are looked up here, so every method that touches them relies on onViewCreated having
      // run first.
      titleDateView = (TextView)findViewByIdSafe(R.id.title_date);
      titleDateView.setOnClickListener(this);

      courseTableView = (ClassCourseTableViewInfo)findViewByIdSafe(R.id.time_table);
      emptyView = view.findViewById(R.id.empty_view);
      UIAction.setEmptyIcon(emptyView, R.drawable.ico_curriculum);
      UIAction.setEmptyText(emptyView, R.string.empty_time_table_text);
      UIAction.setEmptyTipText(emptyView, R.string.empty_time_table_tip);
   }

   /**
    * Rebuilds the table for each response: the old rows are cleared, then headers and rows are
    * added again.
    */
   private void renderCourseTable(TimetableData tableData) {
      courseTableView.clear();
      courseTableView.setFromClass(true);
      TimetableData.Table table = tableData.getTable();
      if (table == null) {
         return;
      }
      List<String> header = table.getTitles();
      // No headers means no timetable for the period, so the empty placeholder replaces the table.
      if (Utility.isEmpty(header)) {
         courseTableView.setVisibility(View.GONE);
         emptyView.setVisibility(View.VISIBLE);
         return;
      }
      courseTableView.setVisibility(View.VISIBLE);
      emptyView.setVisibility(View.GONE);

      // Usable width is the screen width minus the left margin on both sides and 5 more pixels,
      // split evenly by integer division; for example a 1080 px screen with a 16 px margin gives
      // 1080 - 32 - 5 = 1043, and 8 headers get 130 each, leaving 3 px unused.
      int w = UiUtils.getScreenWidth(getActivity()) - 2 * getResources().getDimensionPixelOffset(R.dimen.pref_item_key_margin_left) - 5;
      int headerWeight = header.size();
      int eachWeight = w / header.size();
      int[] weights = new int[headerWeight];
      for (int i = 0; i < headerWeight; i++) {
         weights[i] = eachWeight;
      }
      courseTableView.setHeaders(header.toArray(new String[header.size()]), weights);

      ArrayList<ArrayList<TimetableData.Table.Lesson>> datas = table.getDatas();
      if (Utility.isEmpty(datas)) {
         return;
      }
      // Each inner list is one table row, added in the order the server sent them.
      for (ArrayList<TimetableData.Table.Lesson> lineData : datas) {
         courseTableView.setData(lineData);
      }
   }

   @Override
   protected int getRootLayoutId() {
      return R.layout.fragment_class_course_table;
   }

   /**
    * The first period in the list is taken as the default selection.
    */
   private void applyPeriods(CourseTablePeriodResp ret) {
      periods = ret.datas;
      if (Utility.isNotEmpty(periods)) {
         selectedPeriod = periods.get(0);
         loadPeriod(selectedPeriod);
      }
   }

   private void loadPeriod(CourseTablePeriodResp.Data data) {
      if (data == null) {
         return;
      }
      String name = data.name;
      // An empty name keeps whatever title text was shown before.
      if (StringUtils.isNotEmpty(name)) {
         titleDateView.setText(name);
      }
      periodStartTime = data.startTime;
      periodEndTime = data.endTime;
      // Without both ends of the range no request is sent, and the table shown before stays on
      // screen.
      if (StringUtils.isNotEmpty(periodStartTime) &&
            StringUtils.isNotEmpty(periodEndTime)) {
         showProgressDialog(R.string.loading_data, true);
         requester.getClassCourseTable(getUserId(), mGroupNumber, periodStartTime, periodEndTime, new WeakRefResponseListener(this));
      }
   }
}
