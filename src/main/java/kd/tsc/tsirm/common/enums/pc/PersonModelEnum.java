package kd.tsc.tsirm.common.enums.pc;

/**
 * 人员模型：用户对应的人员模型id集合中的键
 */
public enum PersonModelEnum {

    /**
     * 自然人
     */
    PERSON_MODEL_PERSON("person"),

    /**
     * 企业人（员工）
     */
    PERSON_MODEL_EMPLOYEE("employee");

    private final String personModel;

    PersonModelEnum(String personModel) {
        this.personModel = personModel;
    }

    public String getPersonModel() {
        return personModel;
    }
}
