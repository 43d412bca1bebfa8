/*
 * Stand-in for kd.tsc.tsrbs.common.entity.oprecord.OprecordMessageModel of tsrbs: the message of one operation
 * record (business object, operator, operation definition number, time, text, field changes); a JavaBean
 * whose properties BeanUtils.describe reads as the text parser's parameters.
 */
package kd.tsc.tsrbs.common.entity.oprecord;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class OprecordMessageModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long modelId;
    private String bizentry;
    private Long bizobj;
    private String bizobjname;
    private String bizobjrole;
    private Long operator;
    private String operatorname;
    private String operatorrole;
    private String opnumber;
    private Date optime;
    private String oprtext;
    private String clicknumber;
    private String skipFormId;
    private String skipPKId;
    private List<OprecordChangeModel> changeList;

    public Long getModelId() {
        return modelId;
    }

    public void setModelId(Long modelId) {
        this.modelId = modelId;
    }

    public String getBizentry() {
        return bizentry;
    }

    public void setBizentry(String bizentry) {
        this.bizentry = bizentry;
    }

    public Long getBizobj() {
        return bizobj;
    }

    public void setBizobj(Long bizobj) {
        this.bizobj = bizobj;
    }

    public String getBizobjname() {
        return bizobjname;
    }

    public void setBizobjname(String bizobjname) {
        this.bizobjname = bizobjname;
    }

    public String getBizobjrole() {
        return bizobjrole;
    }

    public void setBizobjrole(String bizobjrole) {
        this.bizobjrole = bizobjrole;
    }

    public Long getOperator() {
        return operator;
    }

    public void setOperator(Long operator) {
        this.operator = operator;
    }

    public String getOperatorname() {
        return operatorname;
    }

    public void setOperatorname(String operatorname) {
        this.operatorname = operatorname;
    }

    public String getOperatorrole() {
        return operatorrole;
    }

    public void setOperatorrole(String operatorrole) {
        this.operatorrole = operatorrole;
    }

    public String getOpnumber() {
        return opnumber;
    }

    public void setOpnumber(String opnumber) {
        this.opnumber = opnumber;
    }

    public Date getOptime() {
        return optime;
    }

    public void setOptime(Date optime) {
        this.optime = optime;
    }

    public String getOprtext() {
        return oprtext;
    }

    public void setOprtext(String oprtext) {
        this.oprtext = oprtext;
    }

    public String getClicknumber() {
        return clicknumber;
    }

    public void setClicknumber(String clicknumber) {
        this.clicknumber = clicknumber;
    }

    public String getSkipFormId() {
        return skipFormId;
    }

    public void setSkipFormId(String skipFormId) {
        this.skipFormId = skipFormId;
    }

    public String getSkipPKId() {
        return skipPKId;
    }

    public void setSkipPKId(String skipPKId) {
        this.skipPKId = skipPKId;
    }

    public List<OprecordChangeModel> getChangeList() {
        return changeList;
    }

    public void setChangeList(List<OprecordChangeModel> changeList) {
        this.changeList = changeList;
    }

    @Override
    public String toString() {
        return "OprecordMessageModel{" + bizentry + "/" + bizobj + " " + opnumber + ": " + oprtext + "}";
    }
}
