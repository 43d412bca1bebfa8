/*
 * Backs a position-organization card that only displays data. It maps posorgrelid, pos_startdate
 * and pos_endingdate to id, startdate and endingdate, sorts rows by experience dates, and ignores
 * clicks.
 */
package kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.detail;

import com.google.common.collect.Maps;

import java.util.Map;

import kd.bos.form.plugin.AbstractFormPlugin;

public class PosOrgRelService extends AbstractDetailService{
    @Override
    public Map<String, String> getFieldMapping() {
        Map<String, String> fieldMapping = Maps.newHashMapWithExpectedSize(16);
        fieldMapping.put("posorgrelid","id");
        fieldMapping.put("pos_startdate","startdate");
        fieldMapping.put("pos_endingdate","endingdate");
        return fieldMapping;
    }
    @Override
    public void entryClick(AbstractFormPlugin plugin, String operateKey) {

    }

    @Override
    public boolean isNeedSort() {
        return true;
    }
}
