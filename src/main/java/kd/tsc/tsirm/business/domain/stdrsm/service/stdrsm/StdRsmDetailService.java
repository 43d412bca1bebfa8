package kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * Fills a form sub-table from source rows. getFieldMapping maps source field names to target field
 * names.
 */
public interface StdRsmDetailService {

	/**
	 * 初始化子表
	 *
	 * @param iView          视图
	 * @param sourceDycs     源数据
	 * @param goalEntryKey   目标实体的子表标识
	 */
	void initEntryData(IFormView iView, DynamicObjectCollection sourceDycs, String goalEntryKey);

	/**
	 * 子表字段映射
	 *
	 * @return Map<String, String> key 源实体字段名称, value目标实体字段名称
	 */
	Map<String, String> getFieldMapping();

	/**
	 * 点击子表查看详情
	 */
	void entryClick(AbstractFormPlugin plugin, String entryKey);


	/**
	 * 是否需要排序
	 */
	boolean isNeedSort();

	/**
	 * 设置子表标识
	 */
	void setEntryNumber(String entryNumber);
}
