/*
 * Stand-in for kd.tsc.tsrbs.common.enums.rsm.YGYSErrorTypeEnum of tsrbs: the error codes the YGYS resume
 * analysis service answers in place of the name when it cannot parse a file, with their descriptions.
 */
package kd.tsc.tsrbs.common.enums.rsm;

public enum YGYSErrorTypeEnum {

    E001("账号或密码错误"),
    E002("文件格式不支持或文件已损坏"),
    E003("文件内容不是简历"),
    E004("解析次数已用完");

    private final String des;

    YGYSErrorTypeEnum(String des) {
        this.des = des;
    }

    public String value() {
        return name();
    }

    public String getDes() {
        return des;
    }
}
