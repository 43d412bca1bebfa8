/* Stand-in for kd.tsc.tsrbs.common.enums.CommonEnum of tsrbs: an enum with a code and a value (text). */
package kd.tsc.tsrbs.common.enums;

public interface CommonEnum {

    String getCode();

    String getValue();
}
