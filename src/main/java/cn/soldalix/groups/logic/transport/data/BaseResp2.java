package cn.soldalix.groups.logic.transport.data;

/**
 * Reply base that the fragments check before handling a payload (code 1 is success, 17 a
 * forced logout).
 */
public class BaseResp2 extends BaseResp implements BaseGroupResp {
}
