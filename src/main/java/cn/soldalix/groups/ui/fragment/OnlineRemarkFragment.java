/*
 * Shows the remark text of a recording. setRemarkId must be called with the recording's JSON
 * before onCreate, which parses it into a RecordingInfo; onViewCreated then puts its remark into
 * the text view. With an empty id, or a parse result of null, the text view is left untouched.
 */
package cn.soldalix.groups.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.RecordingInfo;
import cn.soldalix.groups.ui.base.BaseFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.StringUtils;

@FragmentName("OnlineRemarkFragment")
public class OnlineRemarkFragment extends BaseFragment {
    /**
     * Holds JSON text rather than a plain id; onCreate parses it with RecordingInfo.fromJson.
     */
    private String remarkId;

    public void setRemarkId(String remarkId) {
        this.remarkId = remarkId;
    }

    private RecordingInfo remark;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No remark is parsed when setRemarkId was not called before this point.
        if(StringUtils.isEmpty(remarkId)){
           return;
        }
        remark = RecordingInfo.fromJson(remarkId);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a parsed remark the text view keeps its layout default.
        if(remark == null){
            return;
        }
        ((TextView)view.findViewById(R.id.remark_content)).setText(StringUtils.nullToEmpty(remark.getRemark()));
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.online_record_remark_text;
    }
}
