/*
 * Shows a list of Message objects in a RecyclerView with an optional header and footer view,
 * shifting message indexes by one when a header is present. getItemViewType marks the header as 1,
 * the footer as 2 and messages as 0; onCreateViewHolder wraps the supplied header or footer view
 * for types 1 and 2 and inflates itemLayoutId for messages. onBindViewHolder fills message rows
 * according to the message type: question rows ("1047") show parsed question text, media rows
 * ("1100", "1101") show an icon, type and size taken from the first media item. The adapter is
 * also the drag listener and swaps messages in place as rows are dragged; none of the setters
 * notify the RecyclerView, so callers must.
 */
package cn.soldalix.groups.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.logic.transport.data.Praxis;
import cn.soldalix.groups.logic.transport.data.QuestionInfo2;
import cn.soldalix.groups.ui.view.ScaleFixedImageView;
import cn.soldalix.groups.utils.DragSwipeCallback;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.Utility;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class MessageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements DragSwipeCallback.DragListener {

    protected LayoutInflater inflater;
    protected List<Message> messages;
    protected int itemLayoutId = R.layout.vc_message_design_list_item;
    /**
     * -1 means the selected state of rows is left untouched; otherwise it is compared with the
     * adapter position, header included.
     */
    protected int selectedPosition = -1;
    protected Context context;
    protected View.OnClickListener itemClickListener;
    /**
     * Created lazily on the first question row that is bound.
     */
    protected HeaderImageGetter imageGetter;
    protected boolean showCheck;
    protected String groupId;
    protected boolean isQuestionnaire;
    protected View headerView;
    protected View footerView;
    private View.OnClickListener itemLongClickListener;
    protected boolean showAction;
    /**
     * When false, each bound message holder is marked non-recyclable.
     */
    protected boolean recyclable;

    /**
     * No long-click listener is passed; that listener is only used as the settings icon's click
     * handler.
     */
    public MessageListAdapter(Context context, String groupId, boolean isQuestionnaire) {
        this(context, groupId, isQuestionnaire, null);
    }

    public void setMessages(List<Message> messages) {
        this.messages = messages;
    }

    public void setActionShown(boolean showAction) {
        this.showAction = showAction;
    }

    public void setRecyclable(boolean recyclable) {
        this.recyclable = recyclable;
    }

    @Override
    public int getItemCount() {
        // For example 3 messages with both a header and a footer give 5 rows.
        int count = messages != null ? messages.size() : 0;
        if (headerView != null) {
            count++;
        }
        if (footerView != null) {
            count++;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // The header check comes first; with 3 messages, header and footer, position 0 is 1,
        // position 4 is 2, positions 1 to 3 are 0.
        if (position == 0 && headerView != null) {
            return 1;
        } else if (position == getItemCount() - 1 && footerView != null) {
            return 2;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof MessageViewHolder)) {
            return;
        }

        MessageViewHolder viewHolder = (MessageViewHolder) holder;

        // Marking is one-way: setting recyclable to true later does not undo it on holders already
        // bound.
        if (!recyclable) {
            viewHolder.setIsRecyclable(false);
        }

        int type = getItemViewType(position);
        // The footer's divider is shown only while there is at least one message.
        if (type == 2) {
            View dv = viewHolder.itemView.findViewById(R.id.divider);
            if (dv != null) {
                dv.setVisibility(messages != null && !messages.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }
        if (type != 0) {
            return;
        }
        // When no selection is set, a recycled row keeps the selected state from its previous
        // binding.
        if (selectedPosition > -1) {
            viewHolder.itemView.setSelected(position == selectedPosition);
        }
        // This tag holds the adapter position including the header, while the icon's tag below
        // holds the index into messages.
        viewHolder.itemView.setTag(R.id.tag_position, position);

        // For example with a header, adapter position 1 reads messages.get(0).
        if (headerView != null) {
            position--;
        }

        Message message = messages.get(position);

        viewHolder.itemView.setTag(R.id.tag_obj, message);

        String t = message.getType();

        // The delete icon carries the message as its tag so the shared click listener can tell
        // which message was hit.
        if (viewHolder.deleteView != null) {
            if (itemClickListener != null) {
                viewHolder.deleteView.setOnClickListener(itemClickListener);
                viewHolder.deleteView.setTag(message);
            }
            viewHolder.deleteView.setVisibility(showCheck ? View.VISIBLE : View.GONE);
        }

        if (showAction && viewHolder.iconView != null) {
            if (itemClickListener != null) {
                viewHolder.iconView.setOnClickListener(itemClickListener);
                viewHolder.iconView.setTag(R.id.tag_position, position);
                viewHolder.iconView.setTag(R.id.tag_obj, message);
            }
        }

        if (viewHolder.settingView != null) {
            // The settings icon shows only for question messages and only outside questionnaire
            // mode.
            viewHolder.settingView.setVisibility("1047".equals(t) && !isQuestionnaire ? View.VISIBLE : View.GONE);
            viewHolder.settingView.setTag(message);
        }

        if ("1047".equals(t)/*习题*/) {

            // Icon, type, title and name are reset first so that the early returns below leave no
            // text from a recycled row.
            QuestionInfo2 questionInfo = null;
            String content = message.getContent();
            viewHolder.iconView.setImageResource(R.drawable.vc_praxis_color);
            viewHolder.typeView.setText("");
            viewHolder.titleView.setText("");
            if (viewHolder.nameView != null) {
                viewHolder.nameView.setText("");
            }
            // In questionnaire mode the content is a whole Praxis and only its first question is
            // shown; otherwise the content is parsed as a single question.
            if (isQuestionnaire) {
                Praxis praxis = Praxis.fromJson(content);
                if (praxis == null) {
                    return;
                }
                List<QuestionInfo2> infos = praxis.getQuestions();
                if (infos == null || infos.isEmpty()) {
                    return;
                }
                questionInfo = infos.get(0);
            } else {
                questionInfo = QuestionInfo2.fromJson32(content);
            }
            if (questionInfo == null) {
                return;
            }

            if (viewHolder.nameView != null) {
                // 题目类型
                String questionType = questionInfo.getQuestionType();
                // nameView text is set only for the listed question types. Any other type leaves
                // the text empty.
                if ("6".equals(questionType) || "7".equals(questionType) ||
                        "8".equals(questionType) || "9".equals(questionType) ||
                        "12".equals(questionType) ||
                        "14".equals(questionType) ||
                        "16".equals(questionType)) {
                    viewHolder.nameView.setText(R.string.praxis_tab_title);
                } else if ("17".equals(questionType)) {
                    viewHolder.nameView.setText(R.string.questionnaire_text_sort);
                }
            }

            viewHolder.iconView.setImageResource(R.drawable.vc_praxis_color);
            viewHolder.typeView.setText("");

            CharSequence tvString = "";
            String title = questionInfo.getTitle();
            // The getter replaces every image in the HTML title with one transparent drawable.
            if (imageGetter == null) {
                imageGetter = new HeaderImageGetter(context);
            }
            if (!StringUtils.isEmpty(title)) {
                tvString = Html.fromHtml(title,
                        imageGetter, null);
            }
            viewHolder.titleView.setText(tvString);
        } else if ("1100".equals(t) || "1101".equals(t)) {
            // Only the first media item decides how the row looks.
            viewHolder.titleView.setText("");

            List<Media> medias = message.getMedias();
            if (medias == null || medias.isEmpty()) {
                return;
            }

            Media media = medias.get(0);
            if (media == null) {
                return;
            }

            String mediaType = media.getType();
            if ("photo".equals(mediaType)) {
                String url;
                // A server path is turned into a full URL through ApiUrls; with no path, the
                // extension field is passed to the loader as the URL.
                if (!StringUtils.isEmpty(media.getUrl())) {
                    url = ApiUrls.getFileUrl(media.getUrl());
                } else {
                    url = media.getExtension();
                }
                ImageLoaderUtils.loadImage(viewHolder.iconView, url, null);

                if (viewHolder.nameView != null) {
                    // Null sizes become empty before and after formatting, so the name view never
                    // gets null.
                    String str = media.getSize();
                    str = StringUtils.emptyIfNull(str);
                    str = Utility.formatSize(str);
                    str = StringUtils.emptyIfNull(str);
                    viewHolder.nameView.setText(str);
                }

                viewHolder.typeView.setText("");
            } else if ("url".equals(mediaType)) {
                viewHolder.iconView.setImageResource(R.drawable.vc_url_color);
                viewHolder.typeView.setText(R.string.url_title);
                if (viewHolder.nameView != null) {
                    viewHolder.nameView.setText(StringUtils.emptyIfNull(media.getUrl()));
                }
            } else {
                // Audio rows show the upper-cased extension and the size as stored, without
                // formatSize.
                if ("audio".equals(mediaType)) {
                    viewHolder.iconView.setImageResource(R.color.bg_course_aac);
                    String s = media.getExtension();
                    viewHolder.typeView.setText(s != null ? s.toUpperCase() : "");
                    if (viewHolder.nameView != null) {
                        viewHolder.nameView.setText(media.getSize());
                    }
                } else {
                    String s = media.getExtension();
                    viewHolder.typeView.setText(s != null ? s.toUpperCase() : "");

                    // Extensions are compared case-insensitively, for example "PDF" picks
                    // bg_course_ppt, and any extension not listed falls back to bg_course_doc.
                    if (StringUtils.equalsIgnoreCase(s, "docx") || StringUtils.equalsIgnoreCase(s, "doc")
                            || StringUtils.equalsIgnoreCase(s, "html") || StringUtils.equalsIgnoreCase(s, "xls")
                            || StringUtils.equalsIgnoreCase(s, "xlsx")) {
                        viewHolder.iconView.setImageResource(R.color.bg_course_other);
                    } else if (StringUtils.equalsIgnoreCase(s, "MOV") || StringUtils.equalsIgnoreCase(s, "pdf")) {
                        viewHolder.iconView.setImageResource(R.color.bg_course_ppt);
                    } else {
                        viewHolder.iconView.setImageResource(R.color.bg_course_doc);
                    }

                    if (viewHolder.nameView != null) {
                        String str = media.getSize();
                        str = StringUtils.emptyIfNull(str);
                        str = Utility.formatSize(str);
                        str = StringUtils.emptyIfNull(str);
                        viewHolder.nameView.setText(str);
                    }
                }
            }

        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Header and footer holders keep all view fields null, because the holder constructor
        // returns early for non-zero types.
        if (viewType == 1) {
            return new MessageViewHolder(headerView, viewType);
        } else if (viewType == 2) {
            return new MessageViewHolder(footerView, viewType);
        }
        View view = inflater.inflate(itemLayoutId, parent, false);
        // The row click listener is fixed when the row is created, so a later setItemClickListener
        // only reaches rows created afterwards, while the delete and icon views take it on their
        // next bind.
        view.setOnClickListener(itemClickListener);
        return new MessageViewHolder(view, viewType, itemLongClickListener);
    }

    public void setFooterView(View footerView) {
        this.footerView = footerView;
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    public static class MessageViewHolder extends RecyclerView.ViewHolder {
        ScaleFixedImageView iconView;
        TextView titleView;
        ImageView deleteView;
        TextView nameView;
        TextView typeView;
        ImageView settingView;

        MessageViewHolder(View v, int viewType) {
            this(v, viewType, null);
        }

        MessageViewHolder(View v, int viewType, @Nullable View.OnClickListener listener) {
            super(v);
            if (viewType != 0) {
                return;
            }
            iconView = (ScaleFixedImageView) v.findViewById(R.id.icon);
            // The icon's height is held at 0.5625 of its width, i.e. a 16:9 frame.
            iconView.setHeightScale(0.5625f);
            titleView = (TextView) v.findViewById(R.id.title);
            deleteView = (ImageView) v.findViewById(R.id.delete);
            nameView = (TextView) v.findViewById(R.id.name);
            typeView = (TextView) v.findViewById(R.id.item_type);
            settingView = (ImageView) v.findViewById(R.id.setting);
            if (settingView != null) {
                // The listener passed here, given to the adapter as itemLongClickListener, becomes
                // the settings icon's click handler.
                settingView.setOnClickListener(listener);
            }
        }
    }

    public MessageListAdapter(Context context, String groupId, boolean isQuestionnaire, @Nullable View.OnClickListener itemLongClickListener) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        this.groupId = groupId;
        this.isQuestionnaire = isQuestionnaire;
        this.itemLongClickListener = itemLongClickListener;
    }

    public void setItemLayoutId(int itemLayoutId) {
        this.itemLayoutId = itemLayoutId;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void setItemClickListener(View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public boolean hasMessages() {
        // Returns true only for a non-null, non-empty message list.
        return Utility.isNotEmpty((Collection<?>) messages);
    }

    public void setCheckShown(boolean showCheck) {
        this.showCheck = showCheck;
    }

    @Override
    public void onItemMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target,
                           int fromPosition, int toPosition) {
        // A move is ignored when it starts on or targets the header or footer slot.
        if (getItemViewType(fromPosition) != 0 || getItemViewType(toPosition) != 0) {
            return;
        }

        // list indexes are shifted by one when a header is shown
        int from = fromPosition;
        int to = toPosition;
        if (headerView != null) {
            from--;
            to--;
        }

        // The two entries trade places in the backing list, while notifyItemMoved takes the
        // unshifted adapter positions; with a header, dragging position 2 to 3 swaps messages 1
        // and 2.
        Collections.swap(messages, from, to);
        notifyItemMoved(fromPosition, toPosition);
    }

    public int getMessageCount() {
        return hasMessages() ? messages.size() : 0;
    }

    @Override
    public void onItemClear(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
    }

    /**
     * Used only for rendering question titles, so that images embedded in them take the
     * transparent drawable.
     */
    protected class HeaderImageGetter implements Html.ImageGetter {
        protected Context context;

        HeaderImageGetter(Context context) {
            this.context = context;
        }

        @Override
        public Drawable getDrawable(String source) {
            // source is ignored; every image resolves to the same transparent resource.
            return context.getResources().getDrawable(R.drawable.transparent);
        }
    }
}
