/* Stand-in for kd.bos.entity.plugin.args.EndOperationTransactionArgs of Kingdee Cosmic platform: the rows of an operation whose transaction ends. */
package kd.bos.entity.plugin.args;

import kd.bos.dataentity.entity.DynamicObject;

public class EndOperationTransactionArgs {

    private final DynamicObject[] dataEntities;

    public EndOperationTransactionArgs(DynamicObject[] dataEntities) {
        this.dataEntities = dataEntities;
    }

    public DynamicObject[] getDataEntities() {
        return dataEntities;
    }
}
