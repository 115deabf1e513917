package cn.soldalix.groups.logic.transport.data;

/**
 * A group reply seen only for its result code; every BaseResp2 is one.
 */
public interface BaseGroupResp extends CommonResp {
}
