/*
 * Collects the outcome of an urge operation: an overall success flag, failed and succeeded names,
 * and the message texts to display.
 */
package kd.tsc.tsirm.business.domain.intv.service.urge;

import java.util.ArrayList;
import java.util.List;

/**
 * 放置催办的结果
 */
public class IntvUrgeResultEntity {
    /**
     * Starts as true and stays true until setUtgeCheckRes(false) is called.
     */
    private boolean utgeCheckRes = true;//结果，默认成功
    /**
     * The lists are public and start empty, so callers append to them directly without null
     * checks.
     */
    public List<String> utgeCheckFailName = new ArrayList<>();
    public List<String> utgeCheckSuccessName = new ArrayList<>();
    public List<String> showMessages = new ArrayList<>();//生成的提示消息。
    /**
     * Remains null until setShowTitileMessage is called.
     */
    public String showTitileMessage; //消息摘要。

    public boolean isUtgeCheckRes() {
        return utgeCheckRes;
    }

    public void setUtgeCheckRes(boolean utgeCheckRes) {
        this.utgeCheckRes = utgeCheckRes;
    }

    public String getShowTitileMessage() {
        return showTitileMessage;
    }

    public void setShowTitileMessage(String showTitileMessage) {
        this.showTitileMessage = showTitileMessage;
    }
}
