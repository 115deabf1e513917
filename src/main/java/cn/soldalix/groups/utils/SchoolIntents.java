/*
 * Builds intents for pages tied to the current session: a web page for the school index and a
 * message search within the current group. Both read their ids from GroupSession at call time.
 */
package cn.soldalix.groups.utils;

import android.content.Context;
import android.content.Intent;

import cn.soldalix.groups.logic.H5PageUrls;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.ui.SearchMessage;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.fragment.LaunchParams;

public class SchoolIntents {

    public static Intent createSchoolIndexIntent(Context context) {
        // Builds the relative path business/1342/index?schoolId=<parent id> and passes it to
        // H5PageUrls.buildAltSkipPageUrl; the page gets an empty title, is marked as from a third
        // app and shows progress.
        StrBuilder.Builder builder = StrBuilder.newBuilder();
        builder.append("business/");
        builder.append("1342");
        builder.append("/index?");
        builder.append("schoolId");
        builder.append("=");
        builder.append(GroupSession.getParentId());
        String url = builder.build();
        Intent intent = ViewWebPage.createIntent(context, "", H5PageUrls.getInstance().buildAltSkipPageUrl(url));
        ViewWebPage.setFromThirdApp(intent, true);
        ViewWebPage.setShowProgress(intent, true);
        return intent;
    }

    public static Intent createSearchIntent(Context context, String keyword) {
        String groupId = GroupSession.getGroupId2();
        String groupNumber = GroupSession.getGroupNumber();
        String groupType = GroupSession.getGroupType();
        String groupName = GroupSession.getGroupName();
        LaunchParams.SearchParams params = new LaunchParams.SearchParams(groupId, groupNumber, groupType, groupName);
        params.setType(2);
        params.setKeyword(keyword);

        return SearchMessage.createIntent(context, params);
    }
}
