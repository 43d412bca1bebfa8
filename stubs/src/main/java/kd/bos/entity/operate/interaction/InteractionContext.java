/*
 * Stand-in for kd.bos.entity.operate.interaction.InteractionContext of Kingdee Cosmic platform: the form
 * an operation asks the user with (only a client shows it), and its parameters.
 */
package kd.bos.entity.operate.interaction;

import java.util.LinkedHashMap;
import java.util.Map;

public class InteractionContext {

    private Map<String, String> custShowParameter = new LinkedHashMap<>();

    public void setCustShowFormId(String custShowFormId) {
    }

    public Map<String, String> getCustShowParameter() {
        return custShowParameter;
    }

    public void setCustShowParameter(Map<String, String> custShowParameter) {
        this.custShowParameter = custShowParameter;
    }
}
