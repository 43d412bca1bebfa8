/*
 * Stand-in for kd.tsc.tsrbs.business.domain.rsm.common.RsmCommonService of tsrbs: copies a resume's
 * candidate data and its delivery record onto the application file, and shows the resume's head data on
 * an application file's header labels.
 */
package kd.tsc.tsrbs.business.domain.rsm.common;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;

public final class RsmCommonService {

    private static final String[] RSM_TO_APPFILE = {
        "fullname", "name", "phone", "phone", "email", "email", "jobstatus", "jobstatus",
        "highesteduschool", "highesteduschool", "highesteducation", "highesteducation",
        "birthday", "birthday", "highestspecialty", "highestspecialty", "gender", "gender",
        "workingyears", "workingyears"};

    private RsmCommonService() {
    }

    /** The resume's candidate data onto the application file (name from fullname). */
    public static void updateAppFileByAppResume(DynamicObject appFile, AppResumeBo resumeBo) {
        DynamicObject rsm = resumeBo.getRsm();
        for (int i = 0; i < RSM_TO_APPFILE.length; i += 2) {
            appFile.set(RSM_TO_APPFILE[i + 1], rsm.get(RSM_TO_APPFILE[i]));
        }
    }

    /**
     * The delivery record onto the application file (record, apply time, channel type and channel); the
     * record is loaded from tsirm_srrdelivery by the resume's delivery when the resume bo has none.
     */
    public static void updateAppFileDeliveryByAppResume(DynamicObject appFile, AppResumeBo resumeBo) {
        DynamicObject delivery = resumeBo.getDelivery();
        if (delivery == null) {
            long deliveryId = resumeBo.getRsm().getLong("delivery.id");
            delivery = new HRBaseServiceHelper("tsirm_srrdelivery").loadSingle(deliveryId);
            resumeBo.setDelivery(delivery);
        }
        if (delivery == null) {
            return;
        }
        appFile.set("deliveryrec", delivery);
        appFile.set("applytime", delivery.get("applytime"));
        appFile.set("resacqmthd", delivery.get("resacqmthd"));
        appFile.set("recruchnlnm", delivery.get("recruchnlnm"));
    }

    /** The resume's name, phone and email on the header labels lblname, lblphone, lblemail. */
    public static void initAppResInfo(DynamicObject appRes, IFormView view) {
        if (appRes == null) {
            return;
        }
        setLabel(view, "lblname", appRes.getString("fullname"));
        setLabel(view, "lblphone", appRes.getString("phone"));
        setLabel(view, "lblemail", appRes.getString("email"));
    }

    private static void setLabel(IFormView view, String key, String text) {
        Control control = view.getControl(key);
        if (control instanceof Label) {
            ((Label) control).setText(text == null ? "" : text);
        }
    }
}
