/* Stand-in for kd.tsc.tsrbs.common.entity.oprecord.OprecordChangeModel of tsrbs: one field change of an operation record. */
package kd.tsc.tsrbs.common.entity.oprecord;

import java.io.Serializable;

public class OprecordChangeModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String fieldkey;
    private String fieldname;
    private String originalvalue;
    private String newvalue;

    public String getFieldkey() {
        return fieldkey;
    }

    public void setFieldkey(String fieldkey) {
        this.fieldkey = fieldkey;
    }

    public String getFieldname() {
        return fieldname;
    }

    public void setFieldname(String fieldname) {
        this.fieldname = fieldname;
    }

    public String getOriginalvalue() {
        return originalvalue;
    }

    public void setOriginalvalue(String originalvalue) {
        this.originalvalue = originalvalue;
    }

    public String getNewvalue() {
        return newvalue;
    }

    public void setNewvalue(String newvalue) {
        this.newvalue = newvalue;
    }
}
