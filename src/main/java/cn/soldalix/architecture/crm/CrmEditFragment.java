package cn.soldalix.architecture.crm;

import cn.soldalix.groups.ui.fragment.EditSingleTextFragment;
import cn.soldalix.groups.utils.FragmentName;

/**
 * Edits one text field of a CRM client (name, class count, remark) for EditCRMClientInfoField's
 * edit action; the extras (EditSingleText.putTextExtras) and the "text" result are
 * EditSingleTextFragment's.
 */
@FragmentName("CrmEditFragment")
public class CrmEditFragment extends EditSingleTextFragment {
}
