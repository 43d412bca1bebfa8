/* Stand-in for kd.tsc.tsrbd.business.domain.label.service.LabelBO of tsrbd: one label put on one object. */
package kd.tsc.tsrbd.business.domain.label.service;

public class LabelBO {

    private final Long labelId;
    private final String name;
    private final Long tagObjId;

    public LabelBO(Long labelId, String name, Long tagObjId) {
        this.labelId = labelId;
        this.name = name;
        this.tagObjId = tagObjId;
    }

    public Long getLabelId() {
        return labelId;
    }

    public String getName() {
        return name;
    }

    public Long getTagObjId() {
        return tagObjId;
    }
}
