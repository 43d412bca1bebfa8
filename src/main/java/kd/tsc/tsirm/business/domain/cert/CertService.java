/*
 * Checks HR license usage for the recruitment resume feature and builds the messages shown when
 * that check fails. One shared instance serves all callers. The user and resume checks first
 * resolve a person id, then ask the license helper for a result map whose STATE and DATA entries
 * drive the outcome. A separate method lists up to three operator names and numbers for use in tip
 * text.
 */
package kd.tsc.tsirm.business.domain.cert;

import com.google.common.collect.ImmutableList;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.bussiness.cert.HRCertPromptInfoTypeEnum;
import kd.tsc.tsirm.business.application.external.ExtHRPIEmployeeService;
import kd.tsc.tsirm.business.domain.pc.helper.PersonInfoHelper;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StandardResumeDataHelper;
import kd.tsc.tsirm.business.license.TSIRMCertCommonHelper;
import kd.tsc.tsrbd.business.domain.common.service.HRUserService;

import org.apache.commons.lang3.ObjectUtils;

/**
 * CertService
 * <p>
 * 许可服务类
 * </p>
 *
 */
public class CertService {
    private static final Log logger = LogFactory.getLog(CertService.class);
    /**
     * Eager singleton; the class holds no other state, so the one instance is shared by all
     * callers.
     */
    private static final CertService certService = new CertService();

    /**
     * 获取 [CertService] 实例
     *
     * @return 服务实例
     */
    public static CertService getInstance() {
        return certService;
    }


    /**
     * 获取许可校验结果
     *
     * @return 校验状态
     */
    public String getVerifyCertResult(Long userId) {
        // The user id is turned into a person id and then into a pid list, which is the form the
        // license check takes.
        Long personId = PersonInfoHelper.getPersonId(userId);
        Map<String, Object> verifyCertMap = TSIRMCertCommonHelper.verifyCertByPid("2+TXFE9NU13A", "tsirm_stdrsm",
                HRUserService.getPersonPid(ImmutableList.of(personId)));
        logger.info("CertService.getVerifyCertResult.verifyCertMap->{}", verifyCertMap);
        // The raw STATE value is returned unchanged, so callers compare the string themselves.
        String state = (String) verifyCertMap.get("STATE");
        return state;
    }


    /**
     * 获取操作人tip
     *
     * @return
     */
    public String getCertTips() {
        String tips = "";
        // A null filter loads every operator-employee record.
        DynamicObject[] operateEmployeeDys = HRBaseServiceHelper.create("tsirm_operateemployee").loadDynamicObjectArray(null);
        if (ObjectUtils.isNotEmpty(operateEmployeeDys)) {
            StringBuilder sb = new StringBuilder();
            // At most three entries are shown: with five records only indexes 0 to 2 are appended.
            for (int index = 0; index < operateEmployeeDys.length && index != 3; index++) {
                DynamicObject operateEmployeeDy = operateEmployeeDys[index];
                String name = operateEmployeeDy.getString("employee.person.name");
                String number = operateEmployeeDy.getString("employee.person.number");
                sb.append(name).append(number);
                // The separator is skipped after the third entry and after the last record, e.g.
                // two records give "A1、B2" and five give "A1、B2、C3", with no trailing separator.
                if (index != 2 && index != operateEmployeeDys.length - 1) {
                    sb.append("、");
                }
            }
            tips = sb.toString();
        }
        return tips;
    }


    /**
     * 校验标准简历对应人员的许可
     *
     * @param stdRsmId 标准简历ID
     * @param formView 视图
     * @return 结果
     */
    public boolean verifyCertByPid(Long stdRsmId, IFormView formView) {
        // Starts as true; only the two failure branches below set it to false.
        boolean result = true;
        //验证信息
        Long empId = StandardResumeDataHelper.queryOne(stdRsmId).getLong("empid");
        Map<String, Object> employee = ExtHRPIEmployeeService.getEmployee(empId);
        if (null == employee) {
            // A missing employee becomes an empty map so the person_id lookup below still runs.
            employee = new HashMap<>();
        }
        // person_id is used directly when it is a Long, otherwise it is parsed from its string
        // form.
        Long personId = employee.get("person_id") instanceof Long ? (Long) employee.get("person_id") : Long.parseLong(employee.get("person_id").toString());
        Map<String, Object> verifyCertMap = TSIRMCertCommonHelper.verifyCertByPersonId("2+TXFE9NU13A", "tsirm_stdrsm",
                ImmutableList.of(personId));
        logger.info("CertService.getVerifyCertResult.verifyCertByPid->{}", verifyCertMap);
        String state = (String) verifyCertMap.get("STATE");
        //获取授权信息
        Map<String, String> data = (Map<String, String>) verifyCertMap.get("DATA");
        String infoType = data.get("infoType");
        // The quota-exceeded case is checked before STATE, so a FORBIDDEN info type shows the
        // quota message even when STATE is also FAIL.
        if (HRCertPromptInfoTypeEnum.FORBIDDEN.getName().equals(infoType)) {//许可占用数量超限
            result = false;
            formView.showErrorNotification(ResManager.loadKDString("许可占用数量已超过购买数量上限，系统功能限制使用，请联系系统管理员补充许可购买数量。",
                    "CandidateDetailPagePlugin_18", "tsc-tsirm-formplugin"));
        } else if ("FAIL".equals(state)) {//许可校验失败
            result = false;
            // The resume is loaded again only on failure, to put the candidate's full name into
            // the error message.
            String name = StandardResumeDataHelper.queryOne(stdRsmId).getString("fullname");
            formView.showErrorNotification(String.format(ResManager.loadKDString("%s许可校验异常，无法执行该操作，请联系系统管理员确认许可信息。",
                    "CandidateDetailPagePlugin_19", "tsc-tsirm-formplugin"), name));
        }
        return result;
    }

}
