/* Stand-in for kd.sdk.tsc.tsrbd.extpoint.message.IMessageCustomParamService of SDK: extension point adding custom message parameters. */
package kd.sdk.tsc.tsrbd.extpoint.message;

import kd.sdk.tsc.common.vo.CustomMessageParamBo;

public interface IMessageCustomParamService {

    void setMessageCustomParam(CustomMessageParamBo customMessageParamBo);

    void setMessageCustomParamForPreview(CustomMessageParamBo customMessageParamBo);
}
