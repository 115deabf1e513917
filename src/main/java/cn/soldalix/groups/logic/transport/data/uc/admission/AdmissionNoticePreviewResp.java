/*
 * Response whose obj carries one AdmissionNoticePreview, null when the key is absent.
 */
package cn.soldalix.groups.logic.transport.data.uc.admission;

import cn.soldalix.groups.logic.transport.data.BaseResp2;

public class AdmissionNoticePreviewResp extends BaseResp2 {
    private AdmissionNoticePreview obj;

    public AdmissionNoticePreview getObj() {
        return obj;
    }
}
