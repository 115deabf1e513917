package cn.soldalix.groups.ui.fragment;

import cn.soldalix.groups.R;
import cn.soldalix.groups.utils.FragmentName;

/**
 * A message of a course chapter: the default publish screen.
 * PublishMessage.newFragment opens it for a message type that no other branch takes; the group, text and media come from
 * the arguments as for every publish screen, and the message is sent to the group under the given
 * message_type.
 */
@FragmentName("ChapterFragment")
public class ChapterFragment extends PublishMessageFragment {

    @Override
    protected int getTitleResId() {
        return R.string.publish_chapter_title;
    }

    /** The chapter of the course that the message belongs to goes with it (chapter_info_text). */
    @Override
    protected boolean hasChapterInfo() {
        return true;
    }
}
