/*
 * Contract for standard talent-pool resumes: initialising from a record, saving, deleting and
 * editing by id, rolling back to a history version, reading one or many records with their
 * entries, duplicate checking, and field updates that write no history version.
 */
package kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public interface ResumeService extends ResumeDao {

   /**
    * 初始化方法
    * */
   void init(DynamicObject dy);

   /**
    * 设置无需进行去重校验的子表
    * @param entryNumbers 子表唯一标识
    * */
   void setDuplicateEntry(String... entryNumbers);
 /**
  *  保存
  * */
 void saveResume(Map<String, DynamicObjectCollection> dycMap, Long id);
 /**
  * Single-object form of the save, taking one record instead of a map of collections.
  */
 void saveResume(DynamicObject dy, Long id);
 /**
  * 删除
  * */
 void deleteResume(DynamicObjectCollection deleteDycs, Long id);
 /**
  * 编辑
  * */
 void editResume(Map<String, DynamicObjectCollection> dycMap, Long id);
   /**
    * 编辑-做某一个子表的变更
    * */
   void editResumeEntry(DynamicObject dys, Long id);

 /**
  * 简历历史版本回退
  * */
 void hisVersionRollback(Long id, Long hisId);
 /**
  * 查看标准人才库详情
  * */
 Map<String, DynamicObjectCollection> getStdRsm(Long id);
 /**
  * 查看标准人才库详情
  * */
 Map<String,Map<Long, List<DynamicObject>>> getStdRsmList(List<Long> ids);
 /**
  * 查重
  * */
 void rsmCheckDuplicate(DynamicObject mainDys, List<DynamicObjectCollection> dycs);
 /**
  * 更新简历
  * */
 void updateStdRsmWithNoHistory(Long id, Map<String, Object> map);

   /**
    * Batch form that takes a list of ids with one shared field map; LaborRelStatusServiceImpl uses
    * the single-id form to write status fields without a version record.
    */
   void updateStdRsmWithNoHistory(List<Long> ids, Map<String, Object> map);
}
