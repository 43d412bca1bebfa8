/* Stand-in for kd.tsc.tsrbd.business.domain.intvfile.IntvFileHelper of tsrbd: the interviewer files (tsrbd_intverfile rows, "user" the interviewer's bos_user). */
package kd.tsc.tsrbd.business.domain.intvfile;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class IntvFileHelper {

    private static final IntvFileHelper INSTANCE = new IntvFileHelper();

    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("tsrbd_intverfile");

    private IntvFileHelper() {
    }

    public static IntvFileHelper getInstance() {
        return INSTANCE;
    }

    /** The files of these users, each with the user's id as "userid". */
    public DynamicObject[] getIntverFileByUserId(List<Long> userIds) {
        return helper.queryOriginalArray("id,number,name,user.id as userid",
                new QFilter[] {new QFilter("user.id", "in", userIds)});
    }
}
