/*
 * Shows a personal timetable parsed from a JSON text passed in as an argument, without any network
 * request. When the lazy load runs, the text is parsed on the io scheduler and the result is
 * rendered on the main thread; a parse error renders null, which hides the table. Rows shorter
 * than the header are padded with null cells before display.
 */
package cn.soldalix.architecture.course;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.TimetableData;
import cn.soldalix.groups.ui.base.LazyLoadFragment;
import cn.soldalix.groups.ui.view.table.ClassCourseTableViewInfo;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.UiUtils;
import cn.soldalix.groups.utils.Utility;

import com.soldalix.SimpleAutowire;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人课程表
 */
@FragmentName("PersonCourseFragment")
public class PersonCourseFragment extends LazyLoadFragment {


   private ClassCourseTableViewInfo courseTableView;

   /**
    * JSON of one timetable table; null is turned into an empty string before parsing.
    */
   @SimpleAutowire("text")
   String mText;

   /**
    * Defaults to true; when false, onViewCreated hides the title bar.
    */
   @SimpleAutowire("is_new")
   boolean isNeedTitle = true;

   public static PersonCourseFragment newInstance(String text, boolean isNeedTitle) {
      Bundle bundle = new Bundle();
      bundle.putString("text", text);
      bundle.putBoolean("is_new", isNeedTitle);
      PersonCourseFragment fragment = new PersonCourseFragment();
      fragment.setArguments(bundle);
      return fragment;
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
   }

   @Override
   protected void onLazyLoad() {
      // Any exception during the parse, including a parse that yields no table (RxJava's map does
      // not accept a null result), reaches the error consumer, which renders null.
      addDisposable(Observable.just(mText == null ? "" : mText).
              map(new Function<String, TimetableData.Table>() {
                 @Override
                 public TimetableData.Table apply(String s) throws Exception {
                    return JsonUtils.getGson().fromJson(s, TimetableData.Table.class);
                 }
              })
              .subscribeOn(io.reactivex.schedulers.Schedulers.io())
              .unsubscribeOn(io.reactivex.schedulers.Schedulers.io())
              .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
              .subscribe(new Consumer<TimetableData.Table>() {
                 @Override
                 public void accept(TimetableData.Table table) throws Exception {
                    renderCourseTable(table);
                 }
              }, new Consumer<Throwable>() {
                 @Override
                 public void accept(Throwable throwable) throws Exception {
                    renderCourseTable(null);
                 }
              })
      );

   }

   @Override
   public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      if (!isNeedTitle) {
         Utility.hideTitleBar(view, getActivity());
      }
      courseTableView = (ClassCourseTableViewInfo)findViewByIdSafe(R.id.time_table);
   }

   private void renderCourseTable(TimetableData.Table table) {
      courseTableView.clear();

      // A null table and empty headers both just hide the table; this screen has no separate empty
      // view.
      if (table == null) {
         courseTableView.setVisibility(View.GONE);
         return;
      }
      List<String> header = table.titles;
      if (Utility.isEmpty(header)) {
         courseTableView.setVisibility(View.GONE);
         return;
      }
      courseTableView.setVisibility(View.VISIBLE);

      // Same even split as the class table: screen width minus both margins and 5 px, divided by
      // the header count with the remainder dropped.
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
      for (ArrayList<TimetableData.Table.Lesson> lineData : datas) {
         // 补齐不足表头列数的行
         if (Utility.isNotEmpty(lineData) && lineData.size() < headerWeight) {
            int valueDelt = headerWeight - lineData.size();
            for (int i = 0; i < valueDelt; i++) {
               lineData.add(null);
            }
         }
         courseTableView.setData(lineData);
      }
   }

   @Override
   protected int getRootLayoutId() {
      return R.layout.fragment_class_course_table;
   }

}
