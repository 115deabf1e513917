package cn.soldalix.architecture.maintenance_worksheet;


import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.fragment.PublishMessageFragment;
import cn.soldalix.groups.utils.FragmentName;

/**
 * Publishes a maintenance work sheet of the app 1302: the fault to repair, with pictures, sent as
 * a maintenance order (type 130201), as the assets app's pages send their records (130501).
 */
@FragmentName("MaintenanceWorksheetFragment")
public class MaintenanceWorksheetFragment extends PublishMessageFragment {

    @Override
    protected int getTitleResId() {
        return R.string.maintenance_worksheet_title;
    }

    /**
     * The order's type, 130201, whatever type the intent carries.
     */
    @Override
    protected String getMessageType() {
        return "130201";
    }
}
