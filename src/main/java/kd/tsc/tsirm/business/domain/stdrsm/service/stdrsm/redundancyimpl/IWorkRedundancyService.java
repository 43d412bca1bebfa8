/*
 * Copies the most recent job onto each standard resume. The first entry flagged isrecwork supplies
 * the position category and industry ids plus the position and company names. Each resume also
 * gets one batch update timestamp.
 */
package kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.redundancyimpl;

import java.time.LocalDateTime;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.StdRsmRedundancyService;

public class IWorkRedundancyService implements StdRsmRedundancyService {
    @Override
    public void redundancy(DynamicObjectCollection rsmCollection, DynamicObjectCollection entryCollection) {
        // Values written when entryCollection is null or has no flagged entry: 0 for both ids and
        // "" for both names.
        long posCat = 0L, industryType = 0L;
        String positionName = "", companyName = "";
        Date updateDate = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());
        for (DynamicObject stdRsmDy : rsmCollection) {

            if (null != entryCollection) {
                List<DynamicObject> entryList = entryCollection.stream()
                        .filter(entry -> entry.getBoolean("isrecwork")).collect(Collectors.toList());
                if (entryList.size() > 0) {
                    DynamicObject entry = entryList.get(0);
                    // 最近工作职类，最近工作职位，最近工作企业,最近工作行业
                    Object posCatObj = entry.get("poscat");
                    // The id is read only when poscat holds a DynamicObject. Any other value,
                    // including null, leaves posCat as it was.
                    if (Objects.nonNull(posCatObj) && posCatObj instanceof DynamicObject) {
                        posCat = ((DynamicObject)posCatObj).getLong("id");
                    }
                    // A null name becomes "", so these resume fields never receive null text.
                    positionName = Optional.ofNullable(entry.getString("positionname")).orElse("");
                    companyName = Optional.ofNullable(entry.getString("companyname")).orElse("");
                    Object industryTypeObj = entry.get("industrytype");
                    if (Objects.nonNull(industryTypeObj) && industryTypeObj instanceof DynamicObject) {
                        industryType = ((DynamicObject)industryTypeObj).getLong("id");
                    }
                }
            }
            // Written for every resume even without a flagged entry, so existing values on the
            // resume are replaced by the defaults.
            stdRsmDy.set("poscat", posCat);
            stdRsmDy.set("recentposition", positionName);
            stdRsmDy.set("recentcompany", companyName);
            stdRsmDy.set("industrytype", industryType);
            stdRsmDy.set("stdrsmupdtime", updateDate);
        }

    }
}
