/*
 * Gives a language certificate score of 0 to each entry whose langcertscore is null.
 */
package kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.redundancyimpl;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.StdRsmRedundancyService;

public class ILangAblRedundancyService implements StdRsmRedundancyService {
    @Override
    public void redundancy(DynamicObjectCollection rsmCollection, DynamicObjectCollection entryCollection) {
        Long langScore = 0L;
        // 语言成绩为空时补默认值
        if (Objects.nonNull(entryCollection)) {
            for (DynamicObject entryDyn : entryCollection) {
                if (entryDyn.get("langcertscore") == null) {
                    entryDyn.set("langcertscore", langScore);
                }
            }
        }
    }
}
