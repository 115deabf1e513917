/*
 * Shows a message list with a pinned header for one site message, and lets the user narrow the
 * list to chosen groups. When the options have style 7, initHeaderView inflates the header and
 * updateHeaderView binds the site message from local storage. If that message is not stored yet,
 * updateHeaderView requests it, and request 1034 with code 1 binds the header again. The filter
 * button opens a group selector. Its result becomes a comma-joined id string in options, which
 * prepareOptions and prepareLoadMoreOptions copy into every page request before the list reloads.
 */
package cn.soldalix.groups.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.LoaderListeners;
import cn.soldalix.groups.logic.MessageManager;
import cn.soldalix.groups.logic.UserPreferences;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.model.GroupMessage;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.logic.transport.data.GetMessageListOptions;
import cn.soldalix.groups.logic.transport.data.GroupInfo;
import cn.soldalix.groups.logic.transport.data.GroupResp;
import cn.soldalix.groups.logic.transport.data.MessageListResp;
import cn.soldalix.groups.logic.transport.http.base.Response;
import cn.soldalix.groups.logic.transport.http.base.WeakRefResponseListener;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.SelectNoticeGroup;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;
import cn.soldalix.groups.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

@FragmentName("SiteShareMessageListFragment")
public class SiteShareMessageListFragment extends SearchMessageFragment {

    /**
     * Taken from options in initHeaderView; stays null when the style is not 7.
     */
    private String siteId;
    /**
     * Last message bound to the header; stays null until a local lookup succeeds, and onClick and
     * the status checks read it.
     */
    private GroupMessage siteMessage;
    /**
     * When true, onScroll hides the new-message button on downward scrolls and shows it on upward
     * ones; it is set only for a site message with status "1".
     */
    private boolean stickyHeaderEnabled = false;
    /**
     * Null unless initHeaderView inflated it, and updateHeaderView does nothing while it is null.
     */
    private View headerView;

    /**
     * Groups from the last selector result; their ids are sent back as the preselection when the
     * selector is opened again.
     */
    private List<GroupInfo> groups;
    /**
     * Starts true, so the first selector launch preselects all groups.
     */
    private boolean selectAll;
    /**
     * Group ids from the last selection, minus types "3" and "4"; joined into the filter string.
     */
    private ArrayList<String> selectedGroupIds;

    {
        selectAll = true;
    }

    /**
     * The body text is split across two views: the first takes a per-user cached count of text
     * units (multiNum), and the rest goes to multi_text. With no cached count, the split is
     * measured after layout instead.
     */
    private void updateHeaderView() {
        if (headerView == null) {
            return;
        }

        if (options == null) {
            headerView.setVisibility(View.GONE);
            return;
        }

        String msgId = options.getMsgId();
        final GroupMessage message = LoaderListeners.querySiteMessage(
                getActivity(), null, siteId, msgId, getUserId());

        if (message == null) {
            headerView.setVisibility(View.GONE);
            // The header stays hidden until the load returns; handleResponse then calls this
            // method again for request 1034.
            MessageManager.getInstance(getAppContext()).loadSiteMessage(siteId, groupId, getUserId(),
                    new WeakRefResponseListener(this));
            return;
        }
        headerView.setVisibility(View.VISIBLE);
        ArrayList<GroupMessage> infos = new ArrayList<GroupMessage>();
        infos.add(message);
        String[] messageIds = {message.getMsgId()};
        LoaderListeners.updateMessages(
                getActivity(), ContentUris2.MediaTable.CONTENT_URI, messageIds,
                getUserId(), infos, null);

        siteMessage = message;
        TextView nameView = (TextView) headerView.findViewById(R.id.business_name);
        nameView.setText(StringUtils.nullToEmpty(siteMessage.getTitle()));

        final TextView textView = (TextView) headerView.findViewById(R.id.style_content);
        final TextView multiTextView = (TextView) headerView.findViewById(R.id.multi_text);

        bindStyleIcon(message);

        if (textView == null) {
            return;
        }
        // A positive count from an earlier layout pass lets the split happen at once; zero or less
        // falls through to the measuring branch. Example: a count of 120 and content of length 150
        // puts the first 120 units in textView and the rest in multi_text.
        int multiNum = UserPreferences.getSiteCharSingleLineCount(getActivity(), getUserId());
        if (multiNum > 0) {
            String content = StringUtils.nullToEmpty(message.getContent());
            if (StringUtils.isEmpty(content)) {
                textView.setText("");
                multiTextView.setVisibility(View.GONE);
            } else {
                if (Utility.getTextLength(content) < multiNum) {
                    textView.setText(content);
                    multiTextView.setVisibility(View.GONE);
                } else {
                    String head = Utility.subText(content, 0, multiNum);
                    textView.setText(head);
                    if (multiNum < Utility.getTextLength(content)) {
                        // The remainder starts at the Java length of head, so exactly the text
                        // that subText returned is dropped.
                        String mmsg = content.substring(head.length());
                        if (!StringUtils.isEmpty(mmsg)) {
                            multiTextView.setText(mmsg);
                            multiTextView.setVisibility(View.VISIBLE);
                        } else {
                            multiTextView.setVisibility(View.GONE);
                        }
                    } else {
                        multiTextView.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            // No cached count yet: set the whole text, then let the layout listener below cut it
            // to seven lines.
            textView.setText(StringUtils.nullToEmpty(message.getContent()));
            ViewTreeObserver vto = textView.getViewTreeObserver();
            if (vto != null) {
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        // keep the first 7 lines here, the remaining text goes to the second view
                        if (textView.getLineCount() > 7) {
                            // getLineStart(7) is the offset where the eighth line begins. If the
                            // lines start at 0, 20, …, 140, then end is 140 and characters 0 to
                            // 139 stay.
                            int end = textView.getLayout().getLineStart(7);
                            String full = textView.getText().toString();
                            String text = full.substring(0, end);
                            textView.setText(text);
                            int multiNum = Utility.getTextLength(textView.getText());
                            // Saving the measured length of the seven kept lines lets later binds
                            // take the multiNum branch without waiting for layout.
                            UserPreferences.setSiteCharSingleLineCount(getActivity(), getUserId(), multiNum);

                            String next = null;
                            if (end < full.length()) {
                                next = full.substring(end);
                                if (!StringUtils.isEmpty(next)) {
                                    multiTextView.setText(next);
                                    multiTextView.setVisibility(View.VISIBLE);
                                } else {
                                    multiTextView.setVisibility(View.GONE);
                                }
                            } else {
                                multiTextView.setVisibility(View.GONE);
                            }
                        } else {
                            if (multiTextView != null) {
                                multiTextView.setVisibility(View.GONE);
                            }
                        }

                        // The listener removes itself so the split runs once. Otherwise the
                        // shortened text would lay out again with seven or fewer lines, and the
                        // else branch would hide the second view.
                        ViewTreeObserver vto = textView.getViewTreeObserver();
                        vto.removeGlobalOnLayoutListener(this);
                    }
                });
            }
        }
    }

    /**
     * Shows the thumbnail of the last image attachment, expanding a non-empty relative URI with
     * ApiUrls.getFullUrl. When siteMessage has status "1", it also shows the new-message button
     * and turns on sticky scrolling.
     */
    private void bindStyleIcon(GroupMessage message) {
        ImageView styleIcon = (ImageView) headerView.findViewById(R.id.style_icon);
        List<ContentQueries.Attachment> imgAtt = message.getImages();
        final int size = null == imgAtt ? 0 : imgAtt.size();
        if (size > 0) {
            // With three images, the one at index 2 is shown.
            ContentQueries.Attachment att = imgAtt.get(size - 1);
            if (att == null) {
                styleIcon.setVisibility(View.GONE);
            } else {
                String imgThumUrl = att.getRUri();
                if (!StringUtils.isEmpty(imgThumUrl)) {
                    imgThumUrl = ApiUrls.getFullUrl(imgThumUrl);
                }
                styleIcon.setVisibility(View.VISIBLE);
                ImageLoaderUtils.loadThumbnail(styleIcon, imgThumUrl);

                // updateHeaderView sets siteMessage just before calling this method, so the status
                // checked is the status of the message being bound.
                if (null != siteMessage && "1".equals(siteMessage.getStatus()) && newMsgButton != null) {
                    newMsgButton.setVisibility(View.VISIBLE);
                    stickyHeaderEnabled = true;
                }
            }
        } else {
            styleIcon.setVisibility(View.GONE);
        }
    }

    @Override
    protected void hideEmptyView(ArrayList<GroupMessage> resultList, View emptyView) {
        if (emptyView == null) {
            return;
        }
        emptyView.setVisibility(View.GONE);
    }

    @Override
    protected void prepareOptions(GetMessageListOptions options) {
        // The fragment's filter ids are copied onto each request, so the first page and later
        // pages use the same group filter.
        super.prepareOptions(options);
        options.setFilterGroupIds(this.options.getFilterGroupIds());
    }

    @Override
    protected void prepareLoadMoreOptions(GetMessageListOptions options) {
        super.prepareLoadMoreOptions(options);
        options.setFilterGroupIds(this.options.getFilterGroupIds());
    }

    @Override
    protected void handleResponse(Response response) {
        if (!isAdded()) {
            return;
        }
        if (response.getRequestInfo().getRequestId() != 1034) {
            super.handleResponse(response);
        } else {
            MessageListResp resp = (MessageListResp) response.getData();
            if (resp != null) {
                if (resp.getCode() == 1) {
                    updateHeaderView();
                }
            }
        }
    }

    @Override
    protected boolean supportsHeader() {
        return true;
    }

    @Override
    protected boolean supportsFooter() {
        return false;
    }

    @Override
    protected void initHeaderView() {
        // Only style 7 gets a header; for any other style headerView stays null.
        if (null == options || 7 != options.getStyle()) {
            return;
        }

        siteId = options.getSiteId();

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.site_messsage_header_view, getListView(), false);
        // The header and the spacer after it are added as non-selectable list headers; the
        // spacer's minimum height is the card divider height.
        getListView().addHeaderView(view, getListView(), false);

        View spacerView = new View(getActivity());
        spacerView.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.card_message_list_divider_height));
        getListView().addHeaderView(spacerView, null, false);

        headerView = view;
        updateHeaderView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (newMsgButton == null) {
            return;
        }
        // siteMessage is set here only if the header was already bound; otherwise bindStyleIcon
        // applies the same check later.
        if (null != siteMessage && "1".equals(siteMessage.getStatus())) {
            newMsgButton.setVisibility(View.VISIBLE);
            stickyHeaderEnabled = true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isAdded()) {
            return;
        }
        // Only OK results with data are handled here; everything else goes to the base class.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                // Result of the publish screen started from the new-message button; the list just
                // reloads.
                case 36865:
                    reloadList();
                    break;
                // Selector result: a JSON group list under "text" and a "select_all" flag. Missing
                // or unparsable text leaves the filter unchanged.
                case 36965: {
                    String text = data.getStringExtra("text");
                    if (StringUtils.isEmpty(text)) {
                        return;
                    }
                    GroupResp resp = GroupResp.parseJson(text);
                    if (resp == null) {
                        return;
                    }
                    groups = resp.getGroups();
                    selectAll = data.getBooleanExtra("select_all", false);
                    // Selecting all clears the ids, so the filter below becomes an empty string.
                    if (selectAll) {
                        if (selectedGroupIds != null) {
                            selectedGroupIds.clear();
                        }
                    } else {
                        if (groups != null && !groups.isEmpty()) {
                            if (selectedGroupIds == null) {
                                selectedGroupIds = new ArrayList<String>();
                            }
                            selectedGroupIds.clear();
                            for (GroupInfo groupInfo : groups) {
                                // Groups of type "3" or "4" never enter the filter; a selection
                                // made only of those types gives an empty filter.
                                if ("3".equals(groupInfo.getType()) || "4".equals(groupInfo.getType())) {
                                    continue;
                                }
                                selectedGroupIds.add(groupInfo.getGroupId());
                            }
                        }
                    }

                    if (selectedGroupIds != null && !selectedGroupIds.isEmpty()) {
                        StringBuilder sb = new StringBuilder();
                        for (String id : selectedGroupIds) {
                            sb.append(id).append(",");
                        }
                        // Ids A and B build "A,B," and the trailing comma is removed, giving
                        // "A,B".
                        sb.deleteCharAt(sb.length() - 1);
                        options.setFilterGroupIds(sb.toString());
                    } else {
                        options.setFilterGroupIds("");
                    }

                    // Rows under the notify URI are deleted before reloading, so the list is
                    // refilled from requests that carry the new filter.
                    getActivity().getContentResolver().delete(getNotifyUri(), null, null);
                    reloadList();
                    break;
                }
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.new_msg) {
            if (null == siteMessage) {
                return;
            }
            Intent intent = NormalActivity.createPublishIntent(getActivity(), groupNumber, groupId, classNumber, schoolId,
                    siteMessage.getMsgId(), "1171");
            startActivityForResult(intent, 36865);
        } else if (id == R.id.title_right_btn) {
            if (null == options) {
                return;
            }
            // Stays null before any selection, so the selector gets no preselected ids; duplicate
            // group ids are dropped.
            ArrayList<String> groupIds = null;
            if (null != groups) {
                groupIds = new ArrayList<String>();
                for (GroupInfo info : groups) {
                    String groupId = info.getGroupId();
                    if (!groupIds.contains(groupId)) {
                        groupIds.add(groupId);
                    }
                }
            }
            Intent intent = SelectNoticeGroup.createIntent(getActivity(), options.getScopeId(), options.getScopeType(),
                    getGroupNumber(), groupIds, selectAll);
            SelectNoticeGroup.putHeaderView(intent, true);
            SelectNoticeGroup.putTitle(intent, getString(R.string.filter_site_rang_title));
            SelectNoticeGroup.putExToast(intent, getString(R.string.please_select_filter_site_rang));
            startActivityForResult(intent, 36965);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        int id = loader.getId();
        if (id != 1) {
            super.onLoadFinished(loader, data);
            return;
        } else {
            super.onLoadFinished(loader, data);
            // After loader 1 finishes, loading more is allowed only when messageList holds at
            // least one message.
            pullListView.setCanLoadMore(messageList == null || messageList.isEmpty() ? false : true);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Direction comes from comparing against lastFirstVisibleItem: moving from 3 to 5 hides
        // the button, and 5 to 2 shows it at full opacity. lastFirstVisibleItem is updated only in
        // sticky mode, while the base class always gets the scroll event.
        if (stickyHeaderEnabled) {
            if (firstVisibleItem > lastFirstVisibleItem) {
                if (newMsgButton != null) {
                    newMsgButton.clearAnimation();
                    newMsgButton.setVisibility(View.GONE);
                }
            } else if (firstVisibleItem < lastFirstVisibleItem) {
                if (newMsgButton != null) {
                    newMsgButton.clearAnimation();
                    newMsgButton.setAlpha(1.0f);
                    newMsgButton.setVisibility(View.VISIBLE);
                }
            }
            lastFirstVisibleItem = firstVisibleItem;
        }
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Replaces the right image button with a text button whose clicks reach onClick as
        // title_right_btn.
        UIAction.setRightButtonText(view, R.string.filter_site_title, this);
        ViewUtil.hideView(rightImageButton);
    }

    @Override
    protected void shareView(View sqtVSWrap) {
        if (sqtVSWrap == null) {
            return;
        }
        sqtVSWrap.setVisibility(View.GONE);
    }
}
