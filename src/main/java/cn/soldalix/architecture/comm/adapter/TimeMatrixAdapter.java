/*
 * Binds a grid of tiles from table items and handles clicks on them. The first getAdminCount()
 * positions are management tiles with their own icons, and they get a gray background when
 * disabled. convert stores each item on its window view under R.id.custom_id. onItemClick takes
 * the context from the clicked view and keeps it in a field for openSetting and openItem. It then
 * dispatches on the item's forward value to a manager screen, the settings entry, report-setup web
 * pages, an app description page, or openItem, which picks a report screen by appType.
 */
package cn.soldalix.architecture.comm.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import app.examreport.ExamResultsReportFragment;
import cn.soldalix.architecture.comm.CommUtils;
import cn.soldalix.architecture.reports.CommonReportsContainerFragment;
import cn.soldalix.architecture.setting.SettingEntryFragment;
import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.H5PageUrls;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.logic.transport.data.GroupSession;
import cn.soldalix.groups.logic.transport.data.TableResp2;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.ViewWebPage;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.adapter.SimpleAdapter;
import cn.soldalix.groups.ui.publish.SettingIntentFactory;
import cn.soldalix.groups.utils.CodeUtils;
import cn.soldalix.groups.utils.JsonUtils;
import cn.soldalix.groups.utils.StateDrawableFactory;
import cn.soldalix.groups.utils.StrBuilder;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.ToastUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * 时间矩阵adapter
 */
public class TimeMatrixAdapter extends SimpleAdapter<TableResp2.Table.TableItem> implements BaseQuickAdapter.OnItemClickListener{
    /**
     * Set from the clicked view on every click; openSetting and openItem read it, so they work
     * only after onItemClick has run.
     */
    private Context context;
    private String groupName;
    private String groupId;
    private String gradeName;
    private String groupType;
    private String appType;
    /**
     * On management tiles this flips which of the app_setting icon and the left_count text is
     * shown.
     */
    private boolean hideSettingIcons;
    private String title;
    private boolean isManager;

    protected TimeMatrixAdapter() {
        super(0);
    }

    private void openSetting(TableResp2.Table.TableItem item){
        // A disabled item only shows the no-permission toast and opens nothing.
        if (!item.isEnable()) {
            ToastUtil.showShort(context, R.string.no_permission_tips);
        }else {
            if (CodeUtils.isSpecialCode(appType)) {
                // Builds a relative path such as
                // /appSetup?appType=A&groupName=G&groupId=7&schoolId=3 for appType A, gradeName G,
                // groupId 7 and parent id 3; the groupName parameter carries gradeName.
                StrBuilder.Builder builder = StrBuilder.newBuilder();
                builder.append("/appSetup");
                builder.append("?appType=");
                builder.append(appType);
                builder.append("&");
                builder.append("groupName");
                builder.append("=");
                builder.append(gradeName);
                builder.append("&");
                builder.append("groupId");
                builder.append("=");
                builder.append(groupId);
                builder.append("&");
                builder.append("schoolId");
                builder.append("=");
                builder.append(GroupSession.getParentId());

                // buildAltSkipPageUrl turns the relative path into a full URL, which opens in a
                // web page with an empty title.
                String curFullUrl = H5PageUrls.getInstance().buildAltSkipPageUrl(builder.build());
                context.startActivity(ViewWebPage.createIntent(context, "", curFullUrl));
            } else {
                // Other app types open the native settings entry, passing the item's forward value
                // and isManager.
                context.startActivity(SettingEntryFragment.newIntent(context, gradeName, groupId, groupName, groupType, appType, title,item.getForward(), isManager));
            }
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // The item that convert stored; a view that was never bound carries none, and the click is
        // dropped.
        TableResp2.Table.TableItem tag = (TableResp2.Table.TableItem) view.getTag(R.id.custom_id);
        if (tag == null) {
            return;
        }
        context = view.getContext();
        // The switch reads the item at the clicked position, while the default branch passes the
        // stored tag item to openItem.
        TableResp2.Table.TableItem item  = getItem(position);
        Intent intent;
        // emptyIfNull keeps a null forward out of the String switch, which would throw on null; an
        // empty or unlisted forward falls through to openItem.
        String type = StringUtils.emptyIfNull(item.forward);
        switch (type){
            case "item_type_manager":
                if (!item.isEnable()) {
                    ToastUtil.showShort(context, R.string.no_permission_tips);
                } else {
                    context.startActivity(NormalActivity.createAppManagerIntent(context, groupName, groupId, gradeName, groupType, gradeName,appType));
                }
                break;
            case "item_type_setting":
                openSetting(item);
                break;
            case "item_type_tab":
                // Both tab cases open a report-setup web page built from groupId and appType:
                // item_type_tab uses reportSetupUrl and item_type_tab_setting uses
                // reportSetupListUrl.
                String url = H5PageUrls.getInstance().formatH5Url(context, H5PageUrls.getInstance().reportSetupUrl, groupId, appType);
                intent = ViewWebPage.createIntent(context, context.getString(R.string.summary_setting), url);
                ViewWebPage.putGroupExtras(intent, groupName, groupId, gradeName, groupType, appType);
                context.startActivity(intent);
                break;
            case "item_type_tab_setting":
                String urlList = H5PageUrls.getInstance().formatH5Url(context, H5PageUrls.getInstance().reportSetupListUrl, groupId, appType);
                intent = ViewWebPage.createIntent(context, context.getString(R.string.summary_setting), urlList);
                ViewWebPage.putGroupExtras(intent, groupName, groupId, gradeName, groupType, appType);
                context.startActivity(intent);
                break;
            case "item_type_desc":
                context.startActivity(ViewWebPage.createIntent(context, context.getString(R.string.app_desc_title), ApiUrls.buildAppIntroduceUrl(appType)));
                break;
            default:
                openItem(tag);
                break;
        }
    }

    @Override
    protected void convert(BaseRVHolderWrapper wrapper, TableResp2.Table.TableItem item) {
        // The adapter position, not the item, decides below whether a tile counts as a management
        // tile.
        int position = wrapper.getAdapterPosition();
        View v = wrapper.getView(R.id.window);
        v.setTag(R.id.custom_id, item);
        // The window view's original background must be a GradientDrawable; it is kept in the
        // view's tag so later binds reuse it after the background has been replaced.
        GradientDrawable drawable;
        if (v.getTag() instanceof GradientDrawable) {
            drawable = (GradientDrawable) v.getTag();
        } else {
            drawable = (GradientDrawable) v.getBackground();
            v.setTag(drawable);
        }
        if (position < getAdminCount()) {
            int res = 0;
            // Position 0 gets the admin icon and position 1 the settings icon; with
            // getAdminCount() at 2, no other management position exists.
            if(position == 0) {
                res = R.drawable.icon_admin;
            } else if(position == 1) {
                res = R.drawable.icon_setting;
            }
            wrapper.setImageResource(R.id.app_setting,res);
        }
        // ishide is true only for a management tile while hideSettingIcons is set; the two setGone
        // calls take opposite flags.
        boolean ishide = position < getAdminCount() && hideSettingIcons;
        wrapper.setGone(R.id.app_setting, ishide);
        wrapper.setGone(R.id.left_count, !ishide);
        // The stored drawable is reused across binds, so its color is reset to time_tab_color each
        // time before it is wrapped in a pressed-state drawable.
        drawable.setColor(v.getResources().getColor(R.color.time_tab_color));
        //管理员菜单无权限时显示灰色背景
        if (position < getAdminCount()) {
            if (item.isEnable()) {
                v.setBackgroundDrawable(StateDrawableFactory.createPressedBubbleDrawable(v.getContext(), drawable, R.color.time_tab_color));
            } else {
                v.setBackgroundResource(R.drawable.bg_base_gary_radius);
            }
        } else {
            // Content tiles always get the pressed-state background, whatever their isEnable
            // value.
            v.setBackgroundDrawable(StateDrawableFactory.createPressedBubbleDrawable(v.getContext(), drawable, R.color.time_tab_color));
        }

        // A null name or description is shown as empty text.
        wrapper.setText(R.id.title, StringUtils.emptyIfNull(item.getName()));
        wrapper.setText(R.id.left_count, StringUtils.emptyIfNull(item.description));
    }

    private void openItem(TableResp2.Table.TableItem item ){
        Intent intent;
        TableResp2.Table.TableItem.TableItemParams params = item.getParams();
        // An item without params opens nothing, whatever its appType.
        if (params == null) {
            return;
        }

        // appType 1123 opens a history screen when forward is history and an exam report screen
        // otherwise; both then get the same extras, including has_history true and the adapter
        // title.
        if ("1123".equals(appType)){
            if ("history".equals(StringUtils.emptyIfNull(item.getForward()))){
                intent = NormalActivity.createHistoryIntent(context, StringUtils.emptyIfNull(item.getName()), groupType, gradeName, appType, groupId, params.getStartDate(), params.getEndDate());
            }else {
                intent = NormalActivity.createReportIntent(context, groupId, StringUtils.emptyIfNull(params.getStartDate()), StringUtils.emptyIfNull(params.getEndDate()), appType, params.timeType, params.getQueryType(), ExamResultsReportFragment.class);

            }
            intent.putExtra("parent_id", params.getParentId());
            intent.putExtra("msg_id",params.getMsgId());
            intent.putExtra("id",params.getId());
            intent.putExtra("group_type", groupType);
            intent.putExtra("grade_name", gradeName);
            intent.putExtra("has_history", true);
            intent.putExtra("title",title);
            context.startActivity(intent);
        }else if ("1203".equals(appType) || "1306".equals(appType)){
            intent = SettingIntentFactory.createIntent(context, appType, groupId, gradeName, groupType, groupName);
            intent.putExtra("queryType",  item.params.getQueryType());

            context.startActivity(intent);
        }else if ("1253".equals(appType)){
            // For 1253 the params' extension is built into an API URL and opened in a web page
            // with no title.
            context.startActivity(ViewWebPage.createIntent(context, "", ApiUrls.buildApiUrl(params.getExtension())));
        }else{
            // These remaps assign a local, so the appType field keeps its original value for
            // later clicks on this adapter.
            String reportType = appType;
            // For example, appType 1162 opens report type 1163, while 1212 becomes 121201 only
            // when CommUtils.isTypeOne(groupType) holds; any unlisted appType is used as it is.
            if ("1162".equals(appType)) {
                reportType = "1163";
            } else if ("1212".equals(appType) && CommUtils.isTypeOne(groupType)) {
                reportType = "121201";
            } else if("132901".equals(appType)) {
                reportType =  "1329";
            } else if("123701".equals(appType)){
                reportType="1237";
            }

            // All params reach the report screen as one JSON string.
            String extension = JsonUtils.getGson().toJson(params);
            intent = CommonReportsContainerFragment.newIntent(context, reportType, groupId, extension,
                    title, groupType, gradeName, groupName, item.fullName);
            // Only timeType 8 adds show_time; any other or empty timeType leaves that extra unset.
            if (StringUtils.isNotEmpty(params.timeType)){
                if ("8".equals(params.timeType)){
                    intent.putExtra("show_time",true);
                }
            }
            context.startActivity(intent);
        }
    }

    /**
     * Fixed at 2: convert treats positions 0 and 1 as management tiles, and only those two
     * positions get icons.
     */
    public int getAdminCount(){
        return 2;
    }
}
