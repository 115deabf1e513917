/*
 * Serves as the response for message lists and also carries FAQ items, relations, templates, media
 * and banners. parseJson builds it with the shared Gson and logs any failure through FileLogger
 * before returning null. Paging appears in several forms that are kept side by side: currentPage
 * and hasNextPage, pageIndex, cursor with moreFlag and moreState, and the hasMoreUser and
 * hasMoreMsg flags.
 */
package cn.soldalix.groups.logic.transport.data;

import cn.soldalix.groups.utils.JsonUtils;

import java.util.List;

/**
 * 消息返回包
 *
 */
public class MessageListResp extends BaseResponse {
    /**
     * Used only as the log tag when parseJson fails.
     */
    private static final String TAG = "MessageResp";

    /**
     * Adapts server FAQ fields to FaqManager.FaqItem: description serves as the extension and
     * title as the key. The text getters pass through StringUtils.nullToEmpty, while getId returns
     * the boxed id as stored, which can be null.
     */
    public static class FaqItem implements cn.soldalix.groups.logic.FaqManager.FaqItem {
        // 主键
        public Long id;

        // 标题
        public String title;

        // 内容
        public String description;

        // 标签
        public String tag;

        // 跳转地址
        public String url;

        @Override
        public String getExtension() {
            return cn.soldalix.groups.utils.StringUtils.nullToEmpty(description);
        }

        @Override
        public String getUrl() {
            return cn.soldalix.groups.utils.StringUtils.nullToEmpty(url);
        }

        @Override
        public Long getId() {
            return id;
        }

        @Override
        public String getKey() {
            return cn.soldalix.groups.utils.StringUtils.nullToEmpty(title);
        }
    }

    public List<FaqItem> faqs;

    public List<GroupRelationInfo> relations;

    public TemplateId file;

    /**
     * A non-static inner class, so creating one in code needs an enclosing instance, as in
     * resp.new TemplateId().
     */
    public class TemplateId {
        public String id;
    }

    public List<Media> medias;

    private List<ShortcutInfo> banners;
    /**
     * hasNextPage, currentPage and isCompletion are boxed Integers; comparing one directly to an
     * int unboxes it and throws NullPointerException when it is null.
     */
    private Integer hasNextPage;
    private Integer count;
    private String mergeLogo;
    private Message message;
    private Integer currentPage;
    private Integer pageIndex;
    private Integer isCompletion;
    private List<Message> messages;
    private String userType;
    private Long ts;
    private String extension;

    public AppInfo2 template;

    public List<AppInfo2> templates;

    /**
     * 是否有更多用户
     */
    public Integer hasMoreUser;
    public Integer hasMoreMsg;

    public List<String> msgIds;

    public List<ShortcutInfo> getBanners() {
        return banners;
    }

    public Integer getCount() {
        return count;
    }

    public Integer getCurrentPage() {
        return currentPage;
    }

    public Integer getHasNextPage() {
        return hasNextPage;
    }

    public Integer getIsCompletion() {
        return isCompletion;
    }

    public String getMergeLogo() {
        return mergeLogo;
    }

    public Message getMessage() {
        return message;
    }

    public List<Message> getMessages() {
        return messages;
    }

    /**
     * Returns the same field as getMessage, so setMessage changes what both getters return.
     */
    public Message getLatestMessage() {
        return message;
    }

    public Long getTs() {
        return ts;
    }

    public String getUserType() {
        return userType;
    }

    public void setMessages(List<Message> messages) {
        this.messages = messages;
    }

    public void setMessage(Message message) {
        this.message = message;
    }

    /**
     * 将Json字符串解析为消息返回包
     *
     * @param messagesJsonStr -Json字符串
     */
    public static MessageListResp parseJson(String messagesJsonStr) {
        // Reports failures through FileLogger under TAG instead of printing a stack trace, then
        // returns null.
        try {
            return JsonUtils.getGson().fromJson(messagesJsonStr, MessageListResp.class);
        } catch (Exception e) {
            cn.soldalix.groups.utils.FileLogger.errorWithThrowable(TAG, "fromJson error", e);
        }
        return null;
    }
    /**
     * The cursor-style paging fields are separate from currentPage and pageIndex; setting one form
     * does not update the other.
     */
    private Integer cursor;
    private String moreState;
    /**
     * messageList holds raw text, not parsed messages; the parsed list lives in messages.
     */
    private String messageList;
    private Integer moreFlag;
    private List<ShortcutInfo> list;

    public Integer getCursor() {
        return cursor;
    }

    public void setCursor(Integer cursor) {
        this.cursor = cursor;
    }

    public String getMoreState() {
        return moreState;
    }

    public void setMoreState(String moreState) {
        this.moreState = moreState;
    }

    public String getMessageList() {
        return messageList;
    }

    public void setMessageList(String messageList) {
        this.messageList = messageList;
    }

    public Integer getMoreFlag() {
        return moreFlag;
    }

    public void setMoreFlag(Integer moreFlag) {
        this.moreFlag = moreFlag;
    }

    public List<ShortcutInfo> getList() {
        return list;
    }

    public void setList(List<ShortcutInfo> list) {
        this.list = list;
    }
}
