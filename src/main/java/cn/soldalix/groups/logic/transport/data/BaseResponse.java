package cn.soldalix.groups.logic.transport.data;

/**
 * Reply base of most data types; the screens read it as a BaseResp2 too.
 */
public class BaseResponse extends BaseResp2 {
}
