package app.common.core.records;

import android.content.Context;
import android.content.Intent;

import c.a.a.teacherappraisal.TeacherAppraisalAnalyzeFragment;

/**
 * Pages of the appraisal records (app 1178) that a push opens.
 */
public class RecordPages {

    /**
     * The analysis of one teacher appraisal: the push's category is the appraisal's message and its
     * extension the page's subtitle.
     */
    public static Intent createIntent(Context context, String categoryId, String fromUserId, String extension,
                                      String groupNumber) {
        return TeacherAppraisalAnalyzeFragment.createIntent(context, categoryId, fromUserId, extension, groupNumber);
    }
}
