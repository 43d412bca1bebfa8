/*
 * Maps a phone number to the ids of tsirm_appfilemdl records whose phone equals it exactly,
 * returning an empty list when none match.
 */
package kd.tsc.tsirm.business.domain.intv.service.intvsignin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

import org.apache.commons.lang3.ArrayUtils;

/**
 * @description 根据手机号获取appFileId
 */
public class IntvPhoneHelper {
    private static HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tsirm_appfilemdl");

    /**
     * 根据传过来的手机号获取appFileId
     *
     * @param phone
     * @return appFileId
     */
    public List<Long> selectAppfileIdListByPhone(String phone) {

        QFilter filter = new QFilter("phone", QCP.equals, phone);
        DynamicObject[] dynamicObjects = hrBaseServiceHelper.query("id", filter.toArray());
        // No match gives an immutable empty list rather than null, so callers can iterate without
        // a null check.
        if (ArrayUtils.isEmpty(dynamicObjects)) {
            return Collections.emptyList();
        }

        List<DynamicObject> appFileList = new ArrayList<>(dynamicObjects.length);
        Collections.addAll(appFileList, dynamicObjects);
        if (CollectionUtils.isEmpty(appFileList)) {
            return Collections.emptyList();
        }
        // Each record loaded only its id, which is read as a long and boxed into the result in
        // query order.
        return appFileList
                .stream()
                .map(appFile -> appFile.getLong("id"))
                .collect(Collectors.toList());
    }

}
