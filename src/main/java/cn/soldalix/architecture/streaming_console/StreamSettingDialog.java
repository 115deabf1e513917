/*
 * A dialog showing three stream settings: the cover image and two check boxes for automatic
 * directing and sharing. setMetas and setCoverMeta store the MetaData values and refresh the views
 * through showMetas. User actions go to OnSettingChangeListener with a type code: 2 for the cover
 * tap, 1 for automatic directing, 0 for sharing. The dialog only reports these choices and does
 * not change the meta data itself.
 */
package cn.soldalix.architecture.streaming_console;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.MetaData;
import cn.soldalix.groups.utils.StringUtils;

import com.bumptech.glide.Glide;

/**
 * 直播设置
 * <p>
 * The stream's settings in the console: tapping the cover asks for a new one (type 2), the
 * boxes switch automatic directing (type 1) and sharing (type 0). The settings stand in the
 * stream's meta data, whose value is "1" when on; the dialog shows them and the listener saves
 * the changes.
 */
public class StreamSettingDialog extends Dialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * The listener may be null; in that case taps and checks are ignored.
     */
    private OnSettingChangeListener listener;
    /**
     * Any of these may be null, and a null meta shows as off with no cover loaded.
     */
    private MetaData coverMeta, allowShareMeta, autoDirectMeta;
    private ImageView coverImage;
    private CheckBox autoDirectCheck, allowShareCheck;

    public StreamSettingDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stream_setting_dialog);
        coverImage = (ImageView) findViewById(R.id.stream_cover_img);
        autoDirectCheck = (CheckBox) findViewById(R.id.stream_auto_direct_ckb);
        allowShareCheck = (CheckBox) findViewById(R.id.stream_allow_share_ckb);
        findViewById(R.id.stream_cover_item).setOnClickListener(this);
        // Metas set before the dialog is created are shown here, because showMetas does nothing
        // until the views exist.
        showMetas();
    }

    public void setListener(OnSettingChangeListener listener) {
        this.listener = listener;
    }

    public void setMetas(MetaData coverMeta, MetaData allowShareMeta, MetaData autoDirectMeta) {
        this.coverMeta = coverMeta;
        this.allowShareMeta = allowShareMeta;
        this.autoDirectMeta = autoDirectMeta;
        showMetas();
    }

    public void setCoverMeta(MetaData coverMeta) {
        this.coverMeta = coverMeta;
        showMetas();
    }

    private void showMetas() {
        // Before onCreate the views are null, so the metas are only stored for now.
        if (coverImage == null) {
            return;
        }
        // The listeners are removed while the boxes are set from the data, so this programmatic
        // change does not report back as a user change. They are attached again right after.
        autoDirectCheck.setOnCheckedChangeListener(null);
        allowShareCheck.setOnCheckedChangeListener(null);
        autoDirectCheck.setChecked(isOn(autoDirectMeta));
        allowShareCheck.setChecked(isOn(allowShareMeta));
        autoDirectCheck.setOnCheckedChangeListener(this);
        allowShareCheck.setOnCheckedChangeListener(this);
        // A missing or empty cover leaves whatever image is already in the view.
        if (coverMeta != null && StringUtils.isNotEmpty(coverMeta.getObj())) {
            Glide.with(getContext()).load(coverMeta.getObj()).into(coverImage);
        }
    }

    private static boolean isOn(MetaData meta) {
        // Only the exact value "1" counts as on; null, "0" or any other value shows as off.
        return meta != null && "1".equals(meta.getObj());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.stream_cover_item && listener != null) {
            // The cover tap always reports type 2 with true, and choosing the new cover is left to
            // the listener.
            listener.onSettingChanged(2, true);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (listener == null) {
            return;
        }
        if (buttonView.getId() == R.id.stream_auto_direct_ckb) {
            // The id of the box tells the two settings apart: automatic directing reports type 1
            // and sharing reports type 0.
            listener.onSettingChanged(1, isChecked);
        } else if (buttonView.getId() == R.id.stream_allow_share_ckb) {
            listener.onSettingChanged(0, isChecked);
        }
    }

    public interface OnSettingChangeListener {
        void onSettingChanged(int type, boolean selected);
    }
}
