/*
 * A section-list entry that is either a header with a title or a row wrapping one LinkInfo, with
 * an extra count field.
 */
package cn.soldalix.architecture.publishentry;

import cn.soldalix.groups.logic.transport.data.LinkInfo;

import com.chad.library.adapter.base.entity.SectionEntity;

public class PublishEnterResultListFragment$ResultSection
        extends SectionEntity<LinkInfo> {
    public int count;

    public PublishEnterResultListFragment$ResultSection(boolean isHeader, String header) {
        super(isHeader, header);
    }

    public PublishEnterResultListFragment$ResultSection(LinkInfo linkInfo) {
        super(linkInfo);
    }
}
