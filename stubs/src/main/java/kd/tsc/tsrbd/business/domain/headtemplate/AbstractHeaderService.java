/*
 * Stand-in for kd.tsc.tsrbd.business.domain.headtemplate.AbstractHeaderService of tsrbd: the shared parts of the
 * resume headers (delivery channel and time, suspected duplicates and blacklist marks, photo).
 */
package kd.tsc.tsrbd.business.domain.headtemplate;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;
import kd.tsc.tsrbd.common.enums.ResumeHisDataStatusEnum;

public abstract class AbstractHeaderService implements HeaderService {

    private static final long serialVersionUID = 1L;

    private static final String DEFAULT_PHOTO = "/images/pc/emotion/default_person_82_82.png";

    /** Delivery channel and delivery time (with the time zone) of the resume. */
    protected void setDeliveryInfo(IDataModel model, Object rsmId) {
        DynamicObject rsm = ServiceHelperCache.getHrBaseServiceHelper("tsirm_rsm").loadSingle(rsmId);
        if (rsm == null) {
            return;
        }
        model.setValue("dlychannel", rsm.getString("delivery.recruchnlnm.name"));
        Date applyTime = rsm.getDate("delivery.applytime");
        if (applyTime != null) {
            String offset = ZonedDateTime.now(ZoneId.systemDefault()).getOffset().getId().replace("Z", "+00:00");
            model.setValue("applytime", HRDateTimeUtils.format(applyTime, "yyyy-MM-dd HH:mm") + " UTC" + offset);
        }
    }

    /** The suspected-duplicates mark (with their count) and the blacklist mark of the candidate. */
    protected void setStdRsmInfo(IFormView view, Long stdRsmId) {
        QFilter similar = new QFilter("stdrsm", "=", stdRsmId).and("duplicatetype", "=", "1");
        long count = Arrays.stream(ServiceHelperCache.getHrBaseServiceHelper("tsirm_stdrsmsimilar")
                .queryOriginalArray("similarrsm", new QFilter[] {similar}))
                .map(row -> row.getLong("similarrsm")).distinct().count();
        if (count == 0) {
            view.setVisible(false, "flexpanelap7");
        } else {
            Label label = view.getControl("labelap");
            label.setText(ResManager.loadKDString("疑似", "AbstractHeaderService_0", "tsc-tsrbd-business")
                    + " " + (count == 1 ? "" : String.valueOf(count)));
        }
        DynamicObject stdRsm = ServiceHelperCache.getHrBaseServiceHelper("tsirm_stdrsm").loadSingle(stdRsmId);
        if (stdRsm != null && stdRsm.getLong("mid") != 0L && stdRsm.getLong("mid") != stdRsm.getLong("id")) {
            stdRsm = ServiceHelperCache.getHrBaseServiceHelper("tsirm_stdrsm").loadSingle(stdRsm.getLong("mid"));
        }
        String dataStatus = stdRsm == null ? null : stdRsm.getString("datastatus");
        if (!ResumeHisDataStatusEnum.BLACK_LIST.getStatus().equals(dataStatus)) {
            view.setVisible(false, "flexpanelap71", "blacklisticon");
        }
    }

    /** Shows the photo (or the default one); the photo is not editable in a header. */
    protected void setPhoto(IFormView view, String photoUrl) {
        Image photo = view.getControl("photo");
        photo.setUrl(photoUrl == null || photoUrl.isEmpty() ? DEFAULT_PHOTO : HRImageUrlUtil.getImageFullUrl(photoUrl));
        view.setEnable(false, "photo");
    }

    /** Clears the photo's tip; a hidden photo panel is also disabled. */
    protected void setPhotoHide(IFormView view, boolean hide) {
        Image photo = view.getControl("photo");
        photo.setTips(null);
        if (hide) {
            view.setEnable(false, "flexpanelap3");
        }
    }

    /** Opens the candidate's blacklist details. */
    protected void openBlacklistInfoPage(IFormView view, Long stdRsmId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("tsirm_blacklistdetail");
        parameter.setCaption(ResManager.loadKDString("黑名单详情", "AbstractHeaderService_1", "tsc-tsrbd-business"));
        parameter.getOpenStyle().setShowType(ShowType.NonModal);
        parameter.setCustomParam("stdrsm.id", stdRsmId);
        view.showForm(parameter);
    }
}
