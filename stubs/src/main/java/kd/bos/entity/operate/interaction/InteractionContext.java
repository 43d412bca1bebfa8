/* Stand-in for kd.bos.entity.operate.interaction.InteractionContext of Kingdee Cosmic platform: the form an operation asks the user with, and its parameters. */
package kd.bos.entity.operate.interaction;

import java.util.LinkedHashMap;
import java.util.Map;

public class InteractionContext {

    private String custShowFormId;
    private Map<String, String> custShowParameter = new LinkedHashMap<>();

    public String getCustShowFormId() {
        return custShowFormId;
    }

    public void setCustShowFormId(String custShowFormId) {
        this.custShowFormId = custShowFormId;
    }

    public Map<String, String> getCustShowParameter() {
        return custShowParameter;
    }

    public void setCustShowParameter(Map<String, String> custShowParameter) {
        this.custShowParameter = custShowParameter;
    }

    @Override
    public String toString() {
        return custShowFormId + custShowParameter;
    }
}
