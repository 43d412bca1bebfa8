/* Stand-in for kd.bos.service.business.datamodel.DynamicFormModelProxy of Kingdee Cosmic platform: the data model of a form without a view, which makes new empty rows of the form's entity. */
package kd.bos.service.business.datamodel;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.AbstractFormDataModel;

public class DynamicFormModelProxy extends AbstractFormDataModel {

    public DynamicFormModelProxy(String formId, String pageId, Map<String, Object> customParams) {
        super(new DynamicObject(EntityMetadataCache.getDataEntityType(formId)));
    }

    public Object createNewData() {
        return getDataEntity();
    }
}
