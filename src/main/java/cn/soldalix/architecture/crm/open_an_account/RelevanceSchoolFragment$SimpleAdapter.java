/*
 * Binds PreferenceItem rows: it always sets the key text, sets the value only when it is visible,
 * and toggles the arrow. Null key or value texts are shown as empty.
 */
package cn.soldalix.architecture.crm.open_an_account;

import cn.soldalix.groups.R;
import cn.soldalix.groups.ui.adapter.BaseRVHolderWrapper;
import cn.soldalix.groups.ui.base.PreferenceItem;
import cn.soldalix.groups.utils.StringUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;

public class RelevanceSchoolFragment$SimpleAdapter extends BaseQuickAdapter<PreferenceItem, BaseRVHolderWrapper> {
 @Override
 protected void convert(BaseRVHolderWrapper holder, PreferenceItem item) {
  holder.setText(R.id.key, StringUtils.nullToEmpty(item.getKey()));

  boolean valueVisible = item.isValueVisible();
  holder.setVisible(R.id.value, valueVisible);
  // Hidden values are not written, so a hidden row keeps whatever text the view had.
  if (valueVisible) {
   holder.setText(R.id.value, StringUtils.nullToEmpty(item.getValue()));
  }
  holder.setVisible(R.id.arrow, item.isArrowVisible());
 }

 /**
  * Passes layout id 0 to BaseQuickAdapter.
  */
 protected RelevanceSchoolFragment$SimpleAdapter() {
  super(0);
 }
}
