/*
 * Stand-in for kd.tsc.tsrbs.common.constants.rpc.HrmpConstants of tsrbs: ids of the labour relation status
 * classes (labrelstatuscls) of the HR master data that mean the employee has left.
 */
package kd.tsc.tsrbs.common.constants.rpc;

public final class HrmpConstants {

    /** 离职 */
    public static final Long HAVE_LEFT_NUMBER = 1030L;
    /** 退休 */
    public static final Long RETIRE_NUMBER = 1040L;
    /** 离职去世 */
    public static final Long HAVE_LEFT_DIE_NUMBER = 1050L;
    /** 离退休 */
    public static final Long HAVE_LEFT_RETIRE_NUMBER = 1060L;
    /** 离职再入职 */
    public static final Long HAVE_RE_INDUCTION_NUMBER = 1070L;
    /** 离职返聘 */
    public static final Long HAVE_RE_EMPLOY_NUMBER = 1080L;

    private HrmpConstants() {
    }
}
