/*
 * Stand-in for kd.sdk.tsc.tsirm.extpoint.position.IDynamicObjectCopyService of SDK: extension point that
 * copies a position into a new form; noNeedProps lists the fields not to copy (none by default).
 */
package kd.sdk.tsc.tsirm.extpoint.position;

import java.util.List;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;

public interface IDynamicObjectCopyService {

    void copy(IFormView view, IDataModel model);

    default List<String> noNeedProps() {
        return null;
    }
}
