/*
 * Supplies the shared candidate lists for calculators that recompute a resume's highest or most
 * recent entry. One list drops the changed record from the stored records by id. The other then
 * appends the in-memory changed record, so it is ranked with its current values.
 */
package kd.tsc.tsirm.business.domain.stdrsm.service.calculate;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractCalculateService implements CalculateService{

    protected static final Log logger = LogFactory.getLog(AbstractCalculateService.class);

    /**
     * Keeps every stored record whose id differs from dy's; when none matches, all are kept. The
     * returned list is mutable, which getSaveSortDys relies on.
     */
    @NotNull
    protected List<DynamicObject> getDelSortDys(DynamicObject dy, DynamicObject[] oldDys) {
        return Arrays.stream(oldDys).filter(oldDy-> oldDy.getLong("id") != dy.getLong("id")).collect(Collectors.toList());
    }

    @NotNull
    protected List<DynamicObject> getSaveSortDys(DynamicObject dy, DynamicObject[] oldDys) {
        List<DynamicObject> exceptModifyDyList = getDelSortDys(dy, oldDys);
        exceptModifyDyList.add(dy);
        return exceptModifyDyList;
    }

}
