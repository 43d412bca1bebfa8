/*
 * Maps position operation keys to permission item ids so that a caller can look up the permission
 * an operation needs. The map is filled once, in the static initializer, when the class is loaded.
 * Several keys share one permission: all three candidate-adding keys map to
 * POSITION_ADD_CANDIDATE.
 */
package kd.tsc.tsirm.business.domain.position.service;

import java.util.HashMap;
import java.util.Map;

public class PositionPermHelper {

    private PositionPermHelper() {
        // Throwing here stops the class from being instantiated even through reflection.
        throw new IllegalStateException("Utility class");
    }

    /**
     * 职位操作项--权限项对应关系 map
     */
    public static final Map<String, String> POSITION_PERM_MAP = new HashMap<>(16);

    /**
     * 职位启动权限项
     */
    public static final String POSITION_START = "4730fc5d000000ac";

    /**
     * 职位关闭权限项
     */
    public static final String POSITION_CLOSE = "01L1OZ8JGMB3";

    /**
     * 职位完成权限项
     */
    public static final String POSITION_FINISH = "34IBPCZA09DG";


    /**
     * 职位停止权限项
     */
    public static final String POSITION_STOP = "1AQKD3=G8Y8C";

    /**
     * 职位保存提交权限项
     */
    public static final String POSITION_SAVE = "0A3CBG6XWQC5";

    /**
     * 职位新增权限项
     */
    public static final String POSITION_NEW = "47156aff000000ac";

    /**
     * 职位修改权限项
     */
    public static final String POSITION_EDIT = "4715a0df000000ac";

    /**
     * 职位查询权限项
     */
    public static final String POSITION_QUERY = "47150e89000000ac";

    /**
     * 新增候选人权限项
     */
    public static final String POSITION_ADD_CANDIDATE = "1EJX2FH+7MLV";

    static {
        // The map is a public HashMap that gets its entries here during class initialization.
        POSITION_PERM_MAP.put("stop_donothing", POSITION_STOP);

        POSITION_PERM_MAP.put("posstart_donothing", POSITION_START);

        POSITION_PERM_MAP.put("posclose_donothing", POSITION_CLOSE);

        POSITION_PERM_MAP.put("finish_donothing", POSITION_FINISH);

        POSITION_PERM_MAP.put("saveandcommit", POSITION_SAVE);

        // Copying a position is checked against the create permission, not a separate copy
        // permission.
        POSITION_PERM_MAP.put("copy_donothing", POSITION_NEW);

        POSITION_PERM_MAP.put("edit_donothing", POSITION_EDIT);

        // Each position key used by this block, other than "saveandcommit", ends in "_donothing".
        POSITION_PERM_MAP.put("query_donothing", POSITION_QUERY);
        //新增候选人
        POSITION_PERM_MAP.put("add_candidate", POSITION_ADD_CANDIDATE);
        //职位分析页面新增候选人
        POSITION_PERM_MAP.put("analysisresadd", POSITION_ADD_CANDIDATE);
        //打开填充页面新增候选人
        POSITION_PERM_MAP.put("openfillresadd", POSITION_ADD_CANDIDATE);

    }

}
