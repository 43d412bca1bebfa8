/*
 * Stand-in for kd.tsc.tsrbs.common.enums.NeedDisposeEmptyFieldEnum of tsrbs: the fields of the resume
 * experience lists that show "-" when they are empty.
 */
package kd.tsc.tsrbs.common.enums;

public enum NeedDisposeEmptyFieldEnum {

    SPECIALTY_NAME("specialtyname"),
    EDUCATION("education.name"),
    DEGREE("degree.name"),
    EDUCATION_FORM("educationform.name"),
    COMPANY_NAME("companyname"),
    POSITION_NAME("positionname"),
    DEPARTMENT("department"),
    INDUSTRY_TYPE("industrytype.name"),
    REPORT_OBJECT("reportobject"),
    PROJECT_JOB("projectjob"),
    BELONGS_COMPANY("belongscompany"),
    TRAINING_INST("traininginst"),
    TRAINING_COURSE("trainingcourse"),
    CERTIFICATE_TITLE("certificatetitle");

    private final String fieldKey;

    NeedDisposeEmptyFieldEnum(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public static boolean isExist(String fieldKey) {
        for (NeedDisposeEmptyFieldEnum e : values()) {
            if (e.fieldKey.equals(fieldKey)) {
                return true;
            }
        }
        return false;
    }
}
