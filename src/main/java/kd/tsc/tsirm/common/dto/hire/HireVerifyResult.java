package kd.tsc.tsirm.common.dto.hire;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 录用审批中职位与职务的校验结果：应聘档案id 与其不通过的原因
 */
public class HireVerifyResult {

    private final Map<Long, List<String>> failReason = new LinkedHashMap<>();

    /**
     * 记下一条不通过的原因
     *
     * @param appFileId 应聘档案id
     * @param reason    原因
     */
    public void addFailReason(Long appFileId, String reason) {
        failReason.computeIfAbsent(appFileId, key -> new ArrayList<>()).add(reason);
    }

    public Map<Long, List<String>> getFailReason() {
        return failReason;
    }
}
