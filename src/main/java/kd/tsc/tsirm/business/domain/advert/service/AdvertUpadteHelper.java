/*
 * Copies a position record's current data onto that position's adverts in channel 1180 and saves
 * them. updateAdvertisementByPositionId loads those adverts and the position. It then runs
 * workaddrAssignment and advertUpdate on each advert and updates them in one batch. It returns
 * TRUE only when at least one advert was written. The two public copy methods change the advert in
 * memory only; saving is left to the caller.
 */
package kd.tsc.tsirm.business.domain.advert.service;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;

public class AdvertUpadteHelper {

    public Boolean updateAdvertisementByPositionId(Long positionId) {
        // Helpers are created per call, one for the advert extension entity and one for the
        // position template entity.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsirm_adverttplex");
        HRBaseServiceHelper positionServiceHelper = new HRBaseServiceHelper("tsirm_positiontpl");
        // A null id returns FALSE before any query runs.
        if (positionId == null) {
            return Boolean.FALSE;
        }
        List<DynamicObject> allAdverts = new ArrayList<>(10);
        // Only adverts of this position in channel 1180 are synced; adverts in other channels are
        // not touched.
        QFilter selectAdvertFilter = new QFilter("position", QCP.equals, positionId).
                and(new QFilter("channel", QCP.equals, Integer.valueOf(1180)));
        DynamicObject[] adverts = serviceHelper.loadDynamicObjectArray(selectAdvertFilter.toArray());

        QFilter selectPositionFilter = new QFilter("id", QCP.equals, positionId);
        DynamicObject position = positionServiceHelper.loadDynamicObject(selectPositionFilter.toArray());

        for (DynamicObject advert : adverts) {
            workaddrAssignment(advert, position);
            advertUpdate(advert, position);
            allAdverts.add(advert);
        }
        // With no matching adverts, nothing is written and FALSE is returned.
        if (!allAdverts.isEmpty()) {
            serviceHelper.update(allAdverts.toArray(new DynamicObject[0]));
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    public void advertUpdate(DynamicObject advert, DynamicObject position) {
        advert.set("name", position.getLocaleString("name"));
        // The full name combines the localized name and number, for example name "Engineer" and
        // number "P001" give "Engineer(P001)".
        advert.set("fullname", position.getLocaleString("name") + "(" + position.getString("number") + ")");
        advert.set("reccategory", position.getDynamicObject("reccategory"));
        advert.set("recruscene", position.getDynamicObject("recruscene"));
        advert.set("poscategory", position.getDynamicObject("poscategory"));
        advert.set("salarytype", position.getDynamicObject("salarytype"));
        advert.set("currency", position.getDynamicObject("currency"));
        advert.set("salarydown", position.getLong("salarydown"));
        advert.set("salaryup", position.getLong("salaryup"));
        boolean isSalaryNego = position.getBoolean("issalarynego");
        // When both salary bounds are zero, negotiable is forced true whatever the stored flag
        // says. Down 0 and up 0 gives true; down 5000 and up 0 keeps the position's flag.
        if (!(position.getLong("salarydown") != 0L || position.getLong("salaryup") != 0L)) {
            isSalaryNego = true;
        }
        advert.set("issalarynego", isSalaryNego);
        advert.set("holdofftyp", position.getDynamicObject("holdofftyp"));
        advert.set("workexpdown", position.getInt("workexpdown"));
        advert.set("workexpup", position.getInt("workexpup"));
        boolean isWorkExpLimit = position.getBoolean("isworkexplimit");
        // Same rule for work experience: bounds 0 and 0 force isworkexplimit true, otherwise the
        // position's flag is copied.
        if (position.getInt("workexpdown") == 0 && position.getInt("workexpup") == 0) {
            isWorkExpLimit = true;
        }
        advert.set("isworkexplimit", isWorkExpLimit);
        DynamicObject education = position.getDynamicObject("education");
        boolean isEduLimit = position.getBoolean("isedulimit");
        // The result is true whenever education is empty, since an empty education with the flag
        // false is switched to true. A set education keeps the position's flag.
        if (HRObjectUtils.isEmpty(position.getDynamicObject("education")) && !position.getBoolean("isedulimit")) {
            isEduLimit = true;
        }
        advert.set("education", education);
        advert.set("isedulimit", isEduLimit);
        int recruitNum = position.getInt("recruitnum");
        boolean isRecnumLimit = position.getBoolean("isrecnumlimit");
        // A recruit number of 0 always ends with isrecnumlimit true; any other number keeps the
        // position's flag.
        if (recruitNum == 0 && !isRecnumLimit) {
            isRecnumLimit = true;
        }
        advert.set("recruitnum",recruitNum);
        advert.set("isrecnumlimit", isRecnumLimit);
        advert.set("posrespon", position.getLocaleString("posrespon"));
        // The advert's posqual field is filled from the position's anoposrequirement field, not a
        // field of the same name.
        advert.set("posqual", position.getLocaleString("anoposrequirement"));
        advert.set("position", position.getLong("id"));
    }

    /**
     * Replaces the advert's work-address rows with one new row per position row, copying
     * fbasedataid. Clearing first removes stale rows, so a position with no rows leaves the advert
     * with none.
     */
    public void workaddrAssignment(DynamicObject advert, DynamicObject position) {
        DynamicObjectCollection workAddrCollection = advert.getDynamicObjectCollection("workaddr");
        workAddrCollection.clear();
        if (position.getDynamicObjectCollection("workaddr").size() > 0) {
            DynamicObject workAddrDynamicObject;
            for (int num = 0; num < position.getDynamicObjectCollection("workaddr").size(); num++) {
                workAddrDynamicObject = workAddrCollection.addNew();
                workAddrDynamicObject.set("fbasedataid", position.getDynamicObjectCollection("workaddr").get(num).getDynamicObject("fbasedataid"));
            }
        }
    }

}
