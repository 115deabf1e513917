package cn.soldalix.architecture.maintenance_worksheet;


import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.fragment.PublishMessageFragment;
import cn.soldalix.groups.utils.FragmentName;

/**
 * Publishes a maintenance work sheet (type 1302): the fault to repair, with pictures.
 */
@FragmentName("MaintenanceWorksheetFragment")
public class MaintenanceWorksheetFragment extends PublishMessageFragment {

    @Override
    protected int getTitleResId() {
        return R.string.maintenance_worksheet_title;
    }

    /**
     * The type from the intent, or 1302 when it carries none.
     */
    @Override
    protected String getMessageType() {
        String type = super.getMessageType();
        return type != null ? type : "1302";
    }
}
