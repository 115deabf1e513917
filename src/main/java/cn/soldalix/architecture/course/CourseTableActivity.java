package cn.soldalix.architecture.course;

import android.support.v4.app.Fragment;

import cn.soldalix.groups.ui.NormalActivity;

/**
 * The timetable screen: hosts {@link CourseTableContainerFragment}, which reads the extras that
 * {@link CourseTableContainerFragment#newIntent} puts on the intent.
 */
public class CourseTableActivity extends NormalActivity {

    @Override
    protected Fragment createContentFragment() {
        if (getIntent().getStringExtra("na_zz") == null) {
            getIntent().putExtra("na_zz", CourseTableContainerFragment.class.getName());
        }
        return super.createContentFragment();
    }
}
