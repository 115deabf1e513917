package app.dorm.rating;

import cn.soldalix.groups.utils.FragmentName;

/**
 * A class's rating remarks (type 1176, as the class rating's remark page publishes them), listed
 * as DormRatingRemarkListFragment lists a dormitory place's (128501); opened by
 * NormalActivity.createRatingListIntent for PublishGroupEvaluateRemarkFragment and GroupRatingFragment.
 */
@FragmentName("GroupEvaluateRemarkListFragment")
public class GroupEvaluateRemarkListFragment extends DormRatingRemarkListFragment {

    @Override
    protected SearchOptions addNotifyEntryHeader() {
        SearchOptions options = super.addNotifyEntryHeader();
        options.setMessageType("1176");
        return options;
    }
}
