package cn.soldalix.architecture.crm;

import cn.soldalix.groups.utils.FragmentName;

import common.app.arch.select.CategorySelector;

/**
 * Picks a CRM client's categories (type, power, project state) for EditCRMClientInfoField's
 * category action; the extras and the result are CategorySelector's.
 */
@FragmentName("CrmMultiSelectFragment")
public class CrmMultiSelectFragment extends CategorySelector {
}
