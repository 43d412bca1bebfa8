/* Stand-in for kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo of tsrbs: an application resume with its delivery record, position and experience entries. */
package kd.tsc.tsrbs.business.domain.rsm.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.stubs.store.Query;

public class AppResumeBo implements Serializable {

    private static final long serialVersionUID = 1L;

    private DynamicObject rsm;
    private DynamicObject delivery;
    private DynamicObject position;
    /** Experience entries per entity number (tsirm_srrsmeduexp, tsirm_srrsmworkexp ...). */
    private Map<String, DynamicObjectCollection> dyoCollMap = new LinkedHashMap<>();
    private List<Map<String, Object>> attachmentData;
    private Long empId;
    private String rsmPubScope;
    private Long currDepartment;
    private List<Long> adminOrgList;

    public AppResumeBo() {
    }

    public AppResumeBo(DynamicObject rsm) {
        this.rsm = rsm;
    }

    public AppResumeBo(DynamicObject rsm, DynamicObject delivery) {
        this.rsm = rsm;
        this.delivery = delivery;
    }

    public DynamicObject getRsm() {
        return rsm;
    }

    public void setRsm(DynamicObject rsm) {
        this.rsm = rsm;
    }

    public DynamicObject getDelivery() {
        return delivery;
    }

    public void setDelivery(DynamicObject delivery) {
        this.delivery = delivery;
    }

    public DynamicObject getPosition() {
        return position;
    }

    public void setPosition(DynamicObject position) {
        this.position = position;
    }

    public Map<String, DynamicObjectCollection> getDyoCollMap() {
        return dyoCollMap;
    }

    /** Sets the rows of one experience entity (a copy of the list is kept). */
    public void setEntry(String entityNumber, List<DynamicObject> rows) {
        DynamicObjectCollection coll = new DynamicObjectCollection();
        if (rows != null) {
            coll.addAll(rows);
        }
        dyoCollMap.put(entityNumber, coll);
    }

    /** The rows of one experience entity; an empty collection when none were set. */
    public DynamicObjectCollection getEntryIR(String entityNumber) {
        return dyoCollMap.computeIfAbsent(entityNumber, k -> new DynamicObjectCollection());
    }

    public List<DynamicObject> getEntryListIR(String entityNumber) {
        return getEntryIR(entityNumber);
    }

    /**
     * The resume's attachments (bos_attachment rows of bill type tsirm_rsm for this resume), as maps
     * with uid, name, url and size; read from the store on first call.
     */
    public List<Map<String, Object>> getAttachmentData() {
        if (attachmentData == null && rsm != null && rsm.getLong("id") != 0L) {
            attachmentData = new ArrayList<>();
            QFilter filter = new QFilter("fbilltype", "=", "tsirm_rsm").and("finterid", "=", rsm.getLong("id"));
            for (DynamicObject row : Query.load("bos_attachment", new QFilter[] {filter}, null, -1)) {
                Map<String, Object> map = new HashMap<>();
                map.put("uid", row.getString("fnumber"));
                map.put("name", row.getString("fattachmentname"));
                map.put("url", row.getString("ffileid"));
                map.put("size", row.get("fattachmentsize"));
                attachmentData.add(map);
            }
        }
        return attachmentData;
    }

    public Long getEmpId() {
        return empId;
    }

    public void setEmpId(Long empId) {
        this.empId = empId;
    }

    public String getRsmPubScope() {
        return rsmPubScope;
    }

    public void setRsmPubScope(String rsmPubScope) {
        this.rsmPubScope = rsmPubScope;
    }

    public Long getCurrDepartment() {
        return currDepartment;
    }

    public void setCurrDepartment(Long currDepartment) {
        this.currDepartment = currDepartment;
    }

    public List<Long> getAdminOrgList() {
        return adminOrgList;
    }

    public void setAdminOrgList(List<Long> adminOrgList) {
        this.adminOrgList = adminOrgList;
    }
}
