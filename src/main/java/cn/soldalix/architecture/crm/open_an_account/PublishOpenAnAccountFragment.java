/*
 * Publishing form for an account-opening request, sent as message type "1287". The user picks a
 * client, a contract of that client, an ordered list of approvers and one executor. Each pick uses
 * its own request code from 1 to 4 and comes back as JSON in the "text" extra. The parsed value is
 * stored in a field and shown in its option row. buildMessage extends the base message: it checks
 * approvers, executor and contract, writes the client and contract into the message data, then
 * appends approvers as "to" entries sorted by level and the executor as an "executor" entry.
 * Approvers can also arrive from onPersonsLoaded after requestGroupData runs.
 */
package cn.soldalix.architecture.crm.open_an_account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.soldalix.groups.R;
import cn.soldalix.groups.logic.transport.data.ActivityInfo;
import cn.soldalix.groups.logic.transport.data.ContactData;
import cn.soldalix.groups.logic.transport.data.ContractResp;
import cn.soldalix.groups.logic.transport.data.CrmClientInfoResp;
import cn.soldalix.groups.logic.transport.data.GroupRelationInfo;
import cn.soldalix.groups.logic.transport.data.Message;
import cn.soldalix.groups.ui.GroupMembers;
import cn.soldalix.groups.ui.NormalActivity;
import cn.soldalix.groups.ui.fragment.PublishMessageFragment;
import cn.soldalix.groups.ui.fragment.SelectSortApprovalPersonFragment;
import cn.soldalix.groups.utils.FragmentName;
import cn.soldalix.groups.utils.GroupRelationConverter;
import cn.soldalix.groups.utils.StringUtils;
import cn.soldalix.groups.utils.UIAction;
import cn.soldalix.groups.utils.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * <p/>
 * 描述:开户申请
 */
@FragmentName("PublishOpenAnAccountFragment")
public class PublishOpenAnAccountFragment extends PublishMessageFragment {

  /**
   * Option rows created in onViewCreated; onActivityResult and setApprovers write the current
   * choice into them.
   */
  private TextView clientNameView;
  private TextView contractView;
  private TextView approveView;
  private TextView executeView;

  /**
   * Ordered approver list; setApprovers ignores empty lists, so a previous non-empty choice is
   * kept.
   */
  private List<GroupRelationInfo> approvers;
  /**
   * Single executor; it is wrapped in a one-element list when the message is built.
   */
  private GroupRelationInfo executor;

  /**
   * Selected client; the contract picker refuses to open until this is set, and buildMessage reads
   * its id and name.
   */
  private CrmClientInfoResp.ClientInfo clientInfo;
  private ContractResp.Contract contractItem;

  /**
   * 创建Intent
   */
  public static Intent newIntent(Context context, String groupId, String groupNumber, String groupName,
                                 String messageType) {
    Intent intent = NormalActivity.createIntent(context, PublishOpenAnAccountFragment.class);
    NormalActivity.putGroupExtras(intent, groupId, groupNumber, groupName, messageType);
    return intent;
  }

  @Override
  protected boolean shouldAdjustResize() {
    return false;
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.publish_open_an_account_fragment;
  }

  @Override
  protected String getMessageType() {
    // Also assigned to messageType in onActivityCreated before group data is requested.
    return "1287";
  }

  @Override
  protected int getTitleResId() {
    return R.string.publish_open_account_title;
  }

  @Override
  protected int getInputHintResId() {
    return R.string.input_content_please;
  }

  @Override
  protected void loadRecommendation(View view) {
  }

  @Override
  protected Message buildMessage(boolean checkSave) {
    Message message = super.buildMessage(checkSave);
    // A null message from the base class means its own checks failed, so nothing more is added.
    if (message == null) {
      return null;
    }

    // A true result stops the build and returns null; each check passes the minimum count 1 and
    // the string naming the missing field.
    if (validateInputRes(approvers, 1, R.string.crm_audit)) {
      return null;
    }

    if (validateInputRes(executor, 1, R.string.approval_executor_title)) {
      return null;
    }

    if (validateInputRes(contractItem, 1, R.string.crm_contract_title)) {
      return null;
    }

    // Message data holds only the client and contract ids and names; OpenAnAccountExecuteFragment
    // later parses this JSON and adds the school relation.
    ActivityInfo activityInfo = new ActivityInfo();
    activityInfo.clientId = clientInfo.getId();
    activityInfo.clientName = clientInfo.getName();
    activityInfo.contractId = contractItem.getId();
    activityInfo.contractName = contractItem.getName();
    message.setData(activityInfo.toJson());

    // Each approver becomes a "to" contact whose sort is the approver's level, keeping the order
    // picked in the sorted approval picker.
    GroupRelationConverter.appendRelationItemsWithCallback(message, approvers, new GroupRelationConverter.RelationItemCallback() {
      @Override
      public void onItemBuilt(ContactData item, GroupRelationInfo relationInfo) {
        item.sort = relationInfo.level;
        item.setType("to");
      }
    });

    // The executor is put in a list of one so the same converter can append it with type
    // "executor".
    List<GroupRelationInfo> temp = new ArrayList<>(1);
    temp.add(executor);
    GroupRelationConverter.appendRelationItemsWithCallback(message, temp,
        new GroupRelationConverter.RelationItemCallback() {
          @Override
          public void onItemBuilt(ContactData item, GroupRelationInfo relationInfo) {
            item.setType("executor");
          }
        });

    return message;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Set before requestGroupData so the group data request sees this form's message type.
    messageType = getMessageType();
    requestGroupData();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (!isAdded()) {
      return;
    }
    if (resultCode != Activity.RESULT_OK) {
      super.onActivityResult(requestCode, resultCode, data);
      return;
    }

    switch (requestCode) {
      // Client picker result: a JSON string parsed into ClientInfo; empty text or a failed parse
      // leaves the previous client in place.
      case 1:
        if (data == null) {
          return;
        }
        String text = data.getStringExtra("text");
        if (StringUtils.isEmpty(text)) {
          return;
        }
        CrmClientInfoResp.ClientInfo info = CrmClientInfoResp.ClientInfo.parseJson(text);
        if (info == null) {
          return;
        }
        clientInfo = info;
        clientNameView.setText(StringUtils.nullToEmpty(clientInfo.getName()));
        break;
      case 2:
        if (data == null) {
          return;
        }
        text = data.getStringExtra("text");
        if (StringUtils.isEmpty(text)) {
          return;
        }
        ContractResp.Contract contract = ContractResp.Contract.parseJson(text);
        if (contract == null) {
          return;
        }
        contractItem = contract;
        // The contract row shows the name followed directly by its extension, with no separator.
        contractView.setText(contract.getName() + contract.getExtension());
        break;
      // Approver picker result: a JSON list; an empty or unparsable list keeps the previous
      // approvers.
      case 3:
        text = data.getStringExtra("text");
        if (StringUtils.isEmpty(text)) {
          return;
        }
        List<GroupRelationInfo> list = Utility.fromJsonList(text, GroupRelationInfo.class);
        if (Utility.isCollectionEmpty(list)) {
          return;
        }
        setApprovers(list);
        break;
      case 4:
        text = data.getStringExtra("text");
        if (StringUtils.isEmpty(text)) {
          return;
        }
        // Unlike the other cases, a failed parse replaces the executor with null and clears the
        // row.
        executor = GroupRelationInfo.parseJson(text);
        if (executor == null) {
          executeView.setText("");
        } else {
          executeView.setText(StringUtils.nullToEmpty(executor.getName()));
        }
        break;
      default:
        break;
    }
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.client_item) {
      startActivityForResult(NormalActivity.createSelectClientIntent(getActivity(), groupNumber, groupName), 1);
    } else if (id == R.id.contract_item) {
      // A contract can only be picked for a client, so the user is asked to choose the client
      // first.
      if (clientInfo == null) {
        showMessage(getFormattedString(R.string.please_select_fmt_toast, R.string.publish_sign_client));
        return;
      }
      // The client id is passed as a string together with the client name to filter contracts.
      startActivityForResult(NormalActivity.createSelectContractIntent(getActivity(), String.valueOf(clientInfo.getId()),
          groupNumber, clientInfo.getName(), null), 2);
    } else if (id == R.id.approve_item) {
      startActivityForResult(SelectSortApprovalPersonFragment.createIntent(getActivity(), groupNumber,
          groupName, groupId, approvers), 3);
    } else if (id == R.id.execute_item) {
      // Passes the current executor's id so the member picker can show it as already chosen; null
      // when there is none.
      ArrayList<String> ids = null;
      if (executor != null) {
        ids = new ArrayList<>();
        ids.add(String.valueOf(executor.getUserId2()));
      }
      Intent intent = GroupMembers.createMultiSelectIntent(getActivity(), groupId, groupNumber, groupName,
          false, null, ids);
      GroupMembers.putSelectType(intent, 9);
      startActivityForResult(intent, 4);
    } else {
      super.onClick(v);
    }
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    contractView = UIAction.setOptionalItem(view, R.id.contract_item, R.string.crm_contract_title, this, false);
    clientNameView = UIAction.setOptionalItem(view, R.id.client_item, R.string.publish_contract_client, this, false);
    approveView = UIAction.setOptionalItem(view, R.id.approve_item, R.string.crm_audit, this, false);
    executeView = UIAction.setOptionalItem(view, R.id.execute_item, R.string.approval_executor_title, this, false);
  }

  /**
   * Approvers loaded by the base class are shown the same way as approvers picked by hand.
   */
  @Override
  public void onPersonsLoaded(@NonNull List<GroupRelationInfo> result) {
    super.onPersonsLoaded(result);
    setApprovers(result);
  }

  /**
   * 设置审核人
   */
  public void setApprovers(List<GroupRelationInfo> approvers) {
    // Null or empty input is ignored, so neither the field nor the row changes.
    if (Utility.isCollectionEmpty(approvers)) {
      return;
    }
    this.approvers = approvers;

    // Several approvers show a count, for example 3 approvers gives the group_person_count_fmt
    // text with 3; a single approver shows its name.
    if (approvers.size() > 1) {
      approveView.setText(getString(R.string.group_person_count_fmt, approvers.size()));
    } else {
      approveView.setText(StringUtils.nullToEmpty(approvers.get(0).getName()));
    }
  }
}
