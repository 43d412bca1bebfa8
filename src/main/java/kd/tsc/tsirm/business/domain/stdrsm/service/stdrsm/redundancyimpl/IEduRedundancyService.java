/*
 * Copies the highest-education entry onto each standard resume. The first entry flagged
 * ishighestedu supplies the education, school and education form ids and the specialty name. Every
 * resume also gets one batch update timestamp.
 */
package kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.redundancyimpl;

import java.time.LocalDateTime;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hbp.business.history.util.HistoryEntityUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.StdRsmRedundancyService;

public class IEduRedundancyService implements StdRsmRedundancyService {
    @Override
    public void redundancy(DynamicObjectCollection rsmCollection, DynamicObjectCollection entryCollection) {
        // Declared outside the loop. When entryCollection is null or has no flagged entry, resumes
        // get null ids and an empty specialty.
        Long education = null,school = null,educationForm = null;
        String specialtyName = "";
        // Taken once, so all resumes in the batch get the same update time.
        Date updateDate = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());
        for (DynamicObject stdRsmDy : rsmCollection) {
            // region 冗余到简历字段
            if (null != entryCollection) {
                // Filtered again for every resume from the same entryCollection, so each resume
                // receives the same values. If several entries are flagged, only the first in
                // collection order is used.
                List<DynamicObject> entryList = entryCollection.stream()
                        .filter(entry -> entry.getBoolean("ishighestedu")).collect(Collectors.toList());
                if (entryList.size() > 0) {
                    DynamicObject entry = entryList.get(0);
                    education = HistoryEntityUtils.getDynamicObjectFieldId(entry, "education");
                    school = HistoryEntityUtils.getDynamicObjectFieldId(entry, "schoolname");
                    educationForm = HistoryEntityUtils.getDynamicObjectFieldId(entry, "educationform");
                    specialtyName = entry.getString("specialtyname");
                }
            }
            // 最高学历，最高毕业院校，教育形式
            stdRsmDy.set("highesteducation", education);
            stdRsmDy.set("highesteduschool", school);
            stdRsmDy.set("educationform", educationForm);
            // 最高学历专业
            stdRsmDy.set("highestspecialty", specialtyName);
            // 冗余最新数据修改时间
            stdRsmDy.set("stdrsmupdtime", updateDate);

        }
    }
}
