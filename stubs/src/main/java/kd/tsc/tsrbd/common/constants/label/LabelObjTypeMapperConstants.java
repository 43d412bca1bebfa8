/* Stand-in for kd.tsc.tsrbd.common.constants.label.LabelObjTypeMapperConstants of tsrbd: the label relation entity of each kind of labelled object. */
package kd.tsc.tsrbd.common.constants.label;

import java.util.HashMap;
import java.util.Map;

import kd.tsc.tsrbd.common.enums.LabelTagObjTypeEnum;

public class LabelObjTypeMapperConstants {

    /** Label object type id to the entity that keeps its label rows (labelid, tagobjid, tagobjtypeid). */
    public static final Map<Long, String> tagObjTypeMap = new HashMap<>(4);

    static {
        tagObjTypeMap.put(LabelTagObjTypeEnum.IN_APPFILE.getId(), "tsirm_appfilelabel");
        tagObjTypeMap.put(LabelTagObjTypeEnum.IN_RESUME.getId(), "tsirm_rsmlabel");
        tagObjTypeMap.put(LabelTagObjTypeEnum.IN_STDRSM.getId(), "tstpm_stdrsmlabel");
    }

    private LabelObjTypeMapperConstants() {
    }
}
