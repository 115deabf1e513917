/*
 * Shows the single attachment of a CRM scheme message and lets the user open it. newIntent
 * serializes the GroupMessage into the "json" extra, and onCreate reads the same key back into
 * schemeDetail. onViewCreated binds the views, and then onActivityCreated calls showAttachment,
 * which writes to them. showAttachment takes the first media of the message's parsed ActivityInfo,
 * finds or inserts its row in the media table for the current user, and keeps that row in
 * attachment. A click on the download button hands that row to FileViewLauncher through
 * openAttachment.
 */
package cn.soldalix.architecture.crm.ui.scheme;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.content.ContentQueries;
import cn.soldalix.groups.logic.content.ContentUris2;
import cn.soldalix.groups.logic.model.GroupMessage;
import cn.soldalix.groups.logic.transport.ApiUrls;
import cn.soldalix.groups.logic.transport.data.ActivityInfo;
import cn.soldalix.groups.logic.transport.data.Media;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.DateUtils;
import cn.soldalix.groups.utils.FileViewLauncher;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.io.File;
import java.util.Date;
import java.util.List;

/**
 * 详情
 */
@FragmentName("CrmSchemeDetailFragment")
public class CrmSchemeDetailFragment extends BaseFragment2 implements View.OnClickListener {
    /**
     * Parsed in onCreate from the "json" argument; a null message or empty message JSON makes
     * showAttachment return without touching the views.
     */
    private GroupMessage schemeDetail;
    private TextView fileNameView;
    private Button downloadButton;
    /**
     * Read by onClick: the download button does nothing while this is empty.
     */
    private String fileId;
    /**
     * Media-table row for the first media, found or created in showAttachment; it stays null when
     * the media has no file id or no id.
     */
    private ContentQueries.Attachment attachment;

    private void showAttachment() {
        GroupMessage groupMessage = schemeDetail;
        if (groupMessage == null || StringUtils.isEmpty(groupMessage.getMsgJson())) {
            return;
        }
        ActivityInfo info = ActivityInfo.parse(groupMessage.getMsgJson());
        if (info == null) {
            return;
        }
        List<Media> medias = info.medias;
        if (Utility.isCollectionEmpty(medias)) {
            return;
        }
        // Only the first media is shown; any further entries in info.medias are ignored.
        Media media = medias.get(0);
        fileNameView.setText(StringUtils.nullToEmpty(media.getFileName()));

        // Assigned before the id check, so fileId can be set while attachment is still null.
        // onClick then calls openAttachment, which returns on the null attachment.
        fileId = media.getFileId();
        if (StringUtils.isEmpty(fileId) || media.getId() == null) {
            return;
        }
        String aid = String.valueOf(media.getId());
        // The row is keyed by media id and current user, so each user gets a separate record for
        // the same media.
        ContentQueries.Attachment record = ContentQueries.Attachment.queryByAId(getActivity(), ContentUris2.MediaTable.CONTENT_URI, aid, getCurrentUserId());
        // On first view no row exists, so one is built from the media and inserted; later views
        // find the stored row with whatever local path and size it holds.
        if (record == null) {
            record = buildFileRecord(getActivity(), media, getCurrentUserId());
            // 保存媒体数据到数据库
            ContentValues values = new ContentValues();
            record.putValues(values);
            getActivity().getContentResolver().insert(ContentUris2.MediaTable.CONTENT_URI, values);
        }
        attachment = record;
        String lUri = attachment.getLUri();
        File f = null;
        if (!StringUtils.isEmpty(attachment.getLUri())) {
            f = new File(lUri);
        }

        // 已下载
        long size = 0L;
        final String sizeValue = attachment.getSize();
        if (!StringUtils.isEmpty(sizeValue)) {
            try {
                // A non-numeric size is logged and leaves size at 0, which keeps the default label
                // below.
                size = Long.parseLong(sizeValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The label switches to the open string only when a local file exists and its length
        // equals the recorded size. For example, a recorded "2048" with a 2048-byte file switches
        // it, while a 1024-byte file, a size of "0" or an unparseable size keep the default label.
        if (f != null && f.exists() && f.isFile() && size > 0 && (size == f.length())) {
            downloadButton.setText(getString(R.string.open));
        }
    }

    private void openAttachment() {
        if (attachment == null) {
            return;
        }
        long size = 0L;
        final String sizeStr = attachment.getSize();
        if (!StringUtils.isEmpty(sizeStr)) {
            try {
                // Same parse as in showAttachment: an empty or bad size string is passed on as 0.
                size = Long.parseLong(sizeStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String url = attachment.getRUri();
        // The stored remote URI is the media's file id (see buildFileRecord) and is resolved to a
        // full URL here; an empty value is passed on unchanged.
        if (!StringUtils.isEmpty(url)) {
            url = ApiUrls.resolveFileUrl(url);
        }
        // Hands over both the remote URL and the local path from the same row, along with the row
        // id and the media table URI.
        FileViewLauncher.openFileWithFragment(this, ContentUris2.MediaTable.CONTENT_URI,
                attachment.getAId(), url, attachment.getLUri(), attachment.getName(), size, true, 0);
    }

    public static Intent newIntent(Context context, GroupMessage scheme) {
        Intent intent = NormalActivity.newIntent(context, CrmSchemeDetailFragment.class);
        if (scheme != null) {
            // With a null scheme no extra is added, so onCreate reads a null string.
            intent.putExtra("json", scheme.toJson());
        }
        return intent;
    }

    private void initViews(View view) {
        UIAction.setLeftImageButton(view, R.drawable.ic_back, this);
        UIAction.setTitle(this, R.string.crm_scheme_detail);

        fileNameView = (TextView) view.findViewById(R.id.file_name);
        downloadButton = (Button) view.findViewById(R.id.down_file);
        downloadButton.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so fileNameView and downloadButton are already bound when
        // showAttachment writes to them.
        showAttachment();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_img_btn: {
                getActivity().onBackPressed();
            }
            break;
            case R.id.down_file: {
                if (!StringUtils.isEmpty(fileId)) {
                    openAttachment();
                }
            }
            break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        String schemeJson = args.getString("json");
        schemeDetail = GroupMessage.fromJson(schemeJson);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Nullable
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.crm_scheme_detail, container, false);
    }

    /**
     * 创建文件记录
     */
    public static ContentQueries.Attachment buildFileRecord(Context applicationContext,
                                                            Media media, String userId) {
        // Copies the media fields into a new row that is not yet saved; showAttachment persists it
        // with putValues and an insert.
        ContentQueries.Attachment record = new ContentQueries.Attachment();
        record.setAId(String.valueOf(media.getId()));
        record.setUserId(userId);
        record.setType(media.getType());
        record.setRUri(media.getFileId());
        record.setName(media.getFileName());
        record.setSize(media.getSize());
        record.setStatus(media.getStatus());
        record.setRm(media.getRemark());
        record.setEx(media.getExtension());
        // Each time string is parsed with DateUtils. When it is null or fails to parse, -888L is
        // stored instead, and the same value fills duration and watch time when those are null.
        String ct = media.getCreateTime();
        if (ct != null) {
            Date cdt = DateUtils.parseDate(applicationContext, ct);
            if (cdt != null) {
                record.setCTime(cdt.getTime());
            } else {
                record.setCTime(-888L);
            }
        } else {
            record.setCTime(-888L);
        }

        String mt = media.getModifyTime();
        if (mt != null) {
            Date mdt = DateUtils.parseDate(applicationContext, mt);
            if (mdt != null) {
                record.setMTime(mdt.getTime());
            } else {
                record.setMTime(-888L);
            }
        } else {
            record.setMTime(-888L);
        }
        if (media.getDuration() != null) {
            record.setDr(media.getDuration());
        } else {
            record.setDr(-888L);
        }
        if (media.getWatchTime() != null) {
            record.setWTime(media.getWatchTime());
        } else {
            record.setWTime(-888L);
        }
        return record;
    }
}
