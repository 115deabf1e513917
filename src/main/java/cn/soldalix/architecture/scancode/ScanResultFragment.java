/*
 * Shows the details of a scanned QR result. onCreate parses the "text" argument as a ScreenResp
 * and keeps its record, closing the screen when the text is empty, unparseable or has no record.
 * onViewCreated sets the title from the record and finds the views, and onActivityCreated, which
 * runs after it, fills them. Both skip their work when no record was kept, so the views are never
 * touched while unset.
 */
package cn.soldalix.architecture.scancode;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.ScreenResp;
import cn.soldalix.groups.ui.base.BaseFragment2;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.ImageLoaderUtils;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;

@FragmentName("ScanResultFragment")
public class ScanResultFragment extends BaseFragment2
        implements View.OnClickListener {

    private ImageView qrImage;
    private TextView nameView;
    private TextView numberView;

    /**
     * Non-null only when onCreate parsed a record; every later callback tests it before using the
     * views.
     */
    private ScreenResp.RecordInfo qrDetail;

    @Override
    @Nullable
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.qr_code_detail, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (qrDetail == null) {
            return;
        }

        // The record's avatar address is loaded into the icon view through displayQrCode.
        ImageLoaderUtils.displayQrCode(qrImage, qrDetail.getUserAvatar());
        // The name and message views are hidden rather than left blank when their value is null or
        // empty.
        if (!StringUtils.isEmpty(qrDetail.getUserName())) {
            nameView.setVisibility(View.VISIBLE);
            nameView.setText(StringUtils.nullToEmpty(qrDetail.getUserName()));
        } else {
            nameView.setVisibility(View.GONE);
        }
        if (!StringUtils.isEmpty(qrDetail.getMessage())) {
            numberView.setVisibility(View.VISIBLE);
            numberView.setText(StringUtils.nullToEmpty(qrDetail.getMessage()));
        } else {
            numberView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_img_btn:
                getActivity().onBackPressed();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        String text = bundle.getString("text");
        if (StringUtils.isEmpty(text)) {
            // Each failure returns with qrDetail still null, which is what the view callbacks
            // check.
            finishSelf();
            return;
        }

        ScreenResp resp = ScreenResp.parseJson(text);
        if (resp == null) {
            finishSelf();
            return;
        }

        ScreenResp.RecordInfo record = resp.getRecord();
        if (record == null) {
            finishSelf();
            return;
        }

        qrDetail = record;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The back button is wired before the null check so the user can still leave a screen that
        // has no record.
        UIAction.setTitleLeftButton(view, R.drawable.ic_back, this);
        if (qrDetail == null) {
            return;
        }
        UIAction.setTitle(this, StringUtils.nullToEmpty(qrDetail.getTitle()));

        qrImage = (ImageView) view.findViewById(R.id.icon);
        nameView = (TextView) view.findViewById(R.id.name);
        numberView = (TextView) view.findViewById(R.id.number);
    }
}
