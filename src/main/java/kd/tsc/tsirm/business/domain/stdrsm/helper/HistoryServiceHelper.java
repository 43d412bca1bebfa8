/*
 * Reads and bulk-updates standard resume history rows. Version rows of tsirm_stdrsm point to their
 * resume through boid. The update methods select every row with the given boid, copy the map's
 * field values onto each row and write them back. The read methods pick rows by id or by stdrsm,
 * or fetch the version rows whose sourcevid is 0 with all fields.
 */
package kd.tsc.tsirm.business.domain.stdrsm.helper;

import com.google.common.base.Joiner;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;

/**
 * 历史简历帮助类
 */
public class HistoryServiceHelper {

	private HistoryServiceHelper() {
	}

	/**
	 * hisEntryNumber是标准简历实体时，取id为vid的数据
	 * 否则取stdrsm为vid的数据
	 *
	 * @param hisEntryNumber
	 * @param vid            标准简历id
	 * @return
	 */
	public static DynamicObject[] getStdRsmHis(String hisEntryNumber, Long vid) {
		HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(hisEntryNumber);
		QFilter filter;
		// The standard resume entity is matched on its own id, while every other history entity is
		// matched on its stdrsm reference.
		if ("tsirm_stdrsm".equals(hisEntryNumber)) {
			filter = new QFilter("id", "=", vid);
		} else {
			filter = new QFilter("stdrsm", "=", vid);
		}
		return serviceHelper.loadDynamicObjectArray(new QFilter[]{filter});
	}

	/**
	 * 跟据标准简历查询所有版本历史简历
	 *
	 * @param stdRsmId
	 * @return
	 */
	public static DynamicObject[] getStdRsmHisDys(Long stdRsmId) {
		QFilter filter = new QFilter("boid", "=", stdRsmId);
		filter.and("sourcevid", "=", 0);
		// An empty object built from the entity metadata supplies the full field list, so every
		// field of the matching rows is loaded. Sorting by id asc returns the versions in id
		// order.
		MainEntityType type = EntityMetadataCache.getDataEntityType("tsirm_stdrsm");
		DynamicObject dy = new DynamicObject(type);
		final String queryFields = HRDynamicObjectUtils.getQueryFields(dy);
		HRBaseServiceHelper stdHelper = new HRBaseServiceHelper("tsirm_stdrsm");
		return stdHelper.query(queryFields, new QFilter[]{filter}, "id asc");
	}

	/**
	 * 单条更新流程
	 *
	 * @param updateMap key值为需要修改字段，与其值
	 */
	public static void singleUpdateHisStdRsm(Long stdRsmId, Map<String, Object> updateMap) {
		HRBaseServiceHelper hisServiceHelper = new HRBaseServiceHelper("tsirm_stdrsm");
		QFilter filter = new QFilter("boid", "=", stdRsmId);
		Set<String> fields = updateMap.keySet();
		// Only the keys being changed are selected. For example, a map holding datastatus and
		// modifytime queries just those two fields, joined by commas, for each row with that boid.
		String selectFields = Joiner.on(",").join(fields);
		DynamicObject[] updateDys = hisServiceHelper.query(selectFields, new QFilter[]{filter});
		for (DynamicObject updateDy : updateDys
		) {
			for (Map.Entry<String, Object> entry : updateMap.entrySet()) {
				updateDy.set(entry.getKey(), entry.getValue());
			}
		}
		hisServiceHelper.update(updateDys);
	}

	/**
	 * 批量更新流程
	 *
	 * @param updateMap      key值为需要修改字段，与其值
	 * @param stdRsmIdList :更新的简历Id集合
	 */
	public static void singleUpdateHisStdRsm(List<Long> stdRsmIdList, Map<String, Object> updateMap) {
		HRBaseServiceHelper hisServiceHelper = new HRBaseServiceHelper("tsirm_stdrsm");
		// Works like the single-id version but matches boid against the whole list, so every
		// version row of every listed resume gets the same values.
		QFilter filter = new QFilter("boid", "in", stdRsmIdList);
		Set<String> fields = updateMap.keySet();
		String selectFields = Joiner.on(",").join(fields);
		DynamicObject[] updateDys = hisServiceHelper.query(selectFields, new QFilter[]{filter});
		for (DynamicObject updateDy : updateDys
		) {
			for (Map.Entry<String, Object> entry : updateMap.entrySet()) {
				updateDy.set(entry.getKey(), entry.getValue());
			}
		}
		hisServiceHelper.update(updateDys);
	}
}
