package cn.soldalix.groups.logic.transport.data;

/**
 * A server reply seen only for its result code (1 is success); every BaseResp is one.
 */
public interface CommonResp {
    int getCode();
}
