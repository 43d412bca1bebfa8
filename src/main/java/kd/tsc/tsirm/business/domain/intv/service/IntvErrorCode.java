/*
 * Defines interview error codes, each prefixed with tsc.tsrbs. and paired with a localized message
 * template loaded through ResManager. The first two templates carry two %s placeholders and the
 * third carries one; the first placeholder is the failing location in each.
 */
package kd.tsc.tsirm.business.domain.intv.service;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;

public class IntvErrorCode {

  private static ErrorCode create(String code, String message) {
    return new ErrorCode("tsc.tsrbs." + code, message );
  }
  public static final ErrorCode NULL_DATA_ERRORCODE = create("NULL_DATA_ERRORCODE",
      ResManager.loadKDString("异常位置:%s,%s数据不存在", "IntvTemplatePlugin_6", "tsc-tsrbs-formplugin", new Object[0]));
  public static final ErrorCode CREATE_DATASET_ERRORCODE = create("CREATE_DATASET_ERRORCODE",
      ResManager.loadKDString("异常位置:%s,应聘档案id:%s,创建DataSet异常", "IntvTemplatePlugin_7", "tsc-tsrbs-formplugin", new Object[0]));
  public static final ErrorCode CLOSE_DATASET_ERRORCODE = create("CLOSE_DATASET_ERRORCODE",
      ResManager.loadKDString("异常位置:%s,DataSet资源释放异常", "IntvTemplatePlugin_8", "tsc-tsrbs-formplugin", new Object[0]));

}
