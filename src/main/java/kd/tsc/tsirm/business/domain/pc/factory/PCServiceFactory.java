/*
 * Resolves the two talent-centre service implementations through the platform ExtensionFactory
 * under the PCservice key. When no extension is registered the lookup returns the built-in
 * DefEmpCVService or PersonInfoService, and when the lookup throws it logs and returns the same
 * default. A fallback creates a new default object on each call.
 */
package kd.tsc.tsirm.business.domain.pc.factory;

import java.util.Objects;

import kd.bos.extension.ExtensionFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tsc.tsirm.business.domain.pc.service.AbstractEmpCVService;
import kd.tsc.tsirm.business.domain.pc.service.DefEmpCVService;
import kd.tsc.tsirm.business.domain.pc.service.IPersonInfoService;
import kd.tsc.tsirm.business.domain.pc.service.PersonInfoService;

public class PCServiceFactory {
    private static final Log logger = LogFactory.getLog(PCServiceFactory.class);

    /**
     * 人才中心可配置策略标识，为 PCservice
     */
    private static final String REIGON = "PCservice";

    /**
     * Both extension factories are created once at class load and reused by every lookup.
     */
    private static ExtensionFactory<AbstractEmpCVService> empCVServiceFactory = ExtensionFactory.getExtensionFacotry(AbstractEmpCVService.class);
    private static ExtensionFactory<IPersonInfoService> personInfoServiceFactory = ExtensionFactory.getExtensionFacotry(IPersonInfoService.class);

    /**
     * 获取人才中心-人才库简历服务扩展入口
     * @return AbstractEmpCVService
     */
    public static AbstractEmpCVService getEmpCVService() {
        try {
            AbstractEmpCVService service = empCVServiceFactory.getExtension(REIGON);
            return Objects.isNull(service) ? new DefEmpCVService() : service;
        } catch (Exception exception) {
            // Only a fixed message is logged, not the exception; control then falls through to the
            // default service below.
            logger.error("getExtension error");
        }
        return new DefEmpCVService();
    }



    /**
     * 获取人才中心-获取人员信息服务扩展入口
     * @return IPersonInfoService
     */
    public static IPersonInfoService getPersonInfoService() {
        try {
            IPersonInfoService service = personInfoServiceFactory.getExtension(REIGON);
            return Objects.isNull(service) ? new PersonInfoService() : service;
        } catch (Exception exception) {
            logger.error("getExtension error");
        }
        return new PersonInfoService();
    }
}
