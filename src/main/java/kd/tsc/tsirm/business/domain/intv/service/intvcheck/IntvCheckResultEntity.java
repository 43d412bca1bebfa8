package kd.tsc.tsirm.business.domain.intv.service.intvcheck;

/**
 * @desc 面试校验结果
 */
public class IntvCheckResultEntity {

    /**
     * 是否通过校验
     */
    private boolean checkResult;

    /**
     * 不通过的提示
     */
    private String checkMessage;

    public boolean isCheckResult() {
        return checkResult;
    }

    public void setCheckResult(boolean checkResult) {
        this.checkResult = checkResult;
    }

    public String getCheckMessage() {
        return checkMessage;
    }

    public void setCheckMessage(String checkMessage) {
        this.checkMessage = checkMessage;
    }
}
