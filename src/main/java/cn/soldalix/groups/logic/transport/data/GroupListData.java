package cn.soldalix.groups.logic.transport.data;

import java.util.List;

/**
 * <p>群组、班级列表</p>
 * <p/>
 *
 */
public class GroupListData {

  /**
   * There is no getter here. Gson writes the field out directly when serializing.
   */
  private List<GroupInfo> groups;

    public void setGroups(List<GroupInfo> groups) {
        this.groups = groups;
    }

    /** The permission layouts' name for {@link #setGroups}: the groups go out under "groups". */
    public void setGroupInfoList(List<GroupInfo> groupInfoList) {
        this.groups = groupInfoList;
    }
}
