/*
 * Publishes an evaluation of a teacher by reusing PublishEvaluateFragment. Categories come from a
 * CategoryRequest base-info query for groupNumber2, and saveDraft returns no draft.
 */
package app.evaluate.student;

import cn.soldalix.groups.logic.CategoryRequest;
import cn.soldalix.groups.logic.transport.data.CategoryResp;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.utils.FragmentName;

@FragmentName("PublishEvaluateTeacherFragment")
public class PublishEvaluateTeacherFragment extends PublishEvaluateFragment {
    @Override
    protected void requestCategories() {
        new CategoryRequest(getAppContext()).queryBaseInfo(groupNumber2, new WeakRefResponseListener(this));
    }

    @Override
    protected CategoryResp saveDraft() {
        return null;
    }
}
