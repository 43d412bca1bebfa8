/*
 * Scheduled task that activates standard resumes whose status is still empty. It reads
 * current-version records, capped by the number parameter, sets their status to A without writing
 * history, and then binds an account for the user behind each of those resumes. Because status is
 * changed first, records handled here no longer match the empty-status filter on a later run, even
 * if binding an account fails.
 */
package kd.tsc.tsirm.business.domain.genedatautil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.business.domain.pc.factory.PCServiceFactory;
import kd.tsc.tsirm.business.domain.pc.service.AbstractEmpCVService;
import kd.tsc.tsirm.business.domain.stdrsm.enums.ModelType;
import kd.tsc.tsirm.business.domain.stdrsm.factory.RsmPrototypeFactory;
import kd.tsc.tsirm.business.domain.stdrsm.service.StdRsmCommonService;
import kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.ResumeService;

public class UpgradeStdRsmTask extends AbstractTask {

    private static final AbstractEmpCVService empCVService = PCServiceFactory.getEmpCVService();
    private static final Log logger = LogFactory.getLog(UpgradeStdRsmTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {

        // 获取入参:number
        int number = Integer.parseInt(map.get("number").toString());
        logger.info("UpgradeStdRsmTask.execute.number->{}", number);

        // 获取状态为空的当前版本数据
        QFilter qFilter = new QFilter("status", "=", "");
        qFilter.and("iscurrentversion", "=", "1");
        HRBaseServiceHelper stdRsmHelper = new HRBaseServiceHelper("tsirm_stdrsm");
        // number is passed as the last query argument and limits how many resumes one run handles.
        DynamicObject[] stdRsmDys = stdRsmHelper.query("", new QFilter[]{qFilter}, "", number);
        // 获取StdRsmIdList
        List<Long> stdRsmIdList = Arrays.stream(stdRsmDys)
                .map(dynamicObject -> dynamicObject.getLong("id"))
                .collect(Collectors.toList());
        logger.info("UpgradeStdRsmTask.execute.stdRsmIdList->{}", stdRsmIdList);
        Map<String, Object> stdRsmMap = new HashMap<>(16);
        stdRsmMap.put("status", "A");

        // 修改状态
        ResumeService resumeService = RsmPrototypeFactory.getResumeService(ModelType.MAIN_RSM_DEFAULT_SERVICE);
        // All listed ids get the same change map, so every resume moves to status A in a single
        // update.
        resumeService.updateStdRsmWithNoHistory(stdRsmIdList, stdRsmMap);

        // 绑定账号
        Long userId = 0L;
        // Accounts are bound one resume at a time, so an exception stops the remaining binds even
        // though all statuses are already A.
        for (Long stdRsmId : stdRsmIdList) {
            userId = StdRsmCommonService.getInstance().getUserIdByStdRsmId(stdRsmId);
            empCVService.bindAccount(userId);
        }
    }
}
