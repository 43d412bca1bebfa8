/*
 * Saves a batch of resume language-ability rows for the tsirm_rsmlangabl entity.
 * modifyResumeLangAbl first loads every existing row named by a nonzero id. It then sorts each
 * input map into an edit list or an add list and fills it through langInfo. Finally it updates the
 * edited rows before saving the new ones. New rows get a fresh generated id and creator stamps,
 * while edited rows keep their id and get only modifier stamps.
 */
package kd.tsc.tsirm.business.domain.rsm.api.service;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.id.ID;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.business.domain.rsm.api.helper.ResumeCommonHelper;

public class ResumeLangAblService {
    /**
     * Shared by all calls and bound to one entity, so every load, update and save in this class
     * goes to that entity.
     */
    private static HRBaseServiceHelper langHelper = new HRBaseServiceHelper("tsirm_rsmlangabl");
    private ResumeLangAblService(){
        throw new IllegalStateException("Utility class");
    }

    /**
     * 编辑简历语言能力列表
     */
    public static void modifyResumeLangAbl(List<Map<String, Object>> langAblList){

        // Loaded up front in one call, so the loop below runs no per-row queries.
        Map<Long, DynamicObject> editMap = ResumeCommonHelper.getEditMap(langAblList, "id", langHelper);

        List<DynamicObject> editLangList = Lists.newArrayListWithCapacity(langAblList.size());
        List<DynamicObject> addLangList = Lists.newArrayListWithCapacity(langAblList.size());

        for(Map<String, Object> map:langAblList){
            Long id = (Long)map.get("id");
            //id为空或者id为0，说明是新增
            if (id == null || id == 0){
                addLang(map,addLangList);
            }else {
                //编辑
                DynamicObject editLangDy = editMap.get(id);
                editLang(map,editLangList,editLangDy);
            }
        }

        DynamicObject[] editLangArr = new DynamicObject[editLangList.size()];
        editLangList.toArray(editLangArr);
        //编辑
        langHelper.update(editLangArr);
        //新增
        DynamicObject[] addLangArr = new DynamicObject[addLangList.size()];
        addLangList.toArray(addLangArr);
        langHelper.save(addLangArr);
    }

    /**
     * 编辑语言能力
     */
    private static void editLang(Map<String, Object> map, List<DynamicObject> editLangList, DynamicObject editLangDy){
        // A null id tells langInfo to leave the loaded id alone, and false skips the creator
        // stamps.
        langInfo(map,null,false,editLangList,editLangDy);
    }

    /**
     * 新增语言能力
     */
    private static void addLang(Map<String, Object> map,List<DynamicObject> addLangList){
        DynamicObject langDy = langHelper.generateEmptyDynamicObject();
        // The new row gets a generated id now, and true adds the creator and create-time stamps.
        langInfo(map,ID.genLongId(),true,addLangList,langDy);
    }


    /**
     * 设置语言能力
     */
    private static void langInfo(Map<String, Object> map,Long id,boolean isCreate, List<DynamicObject> langList,DynamicObject langDy){
        //设置语言能力page值和实体值的自动匹配
        ResumeCommonHelper.tranValue(map, langDy);
        //设置id
        if (id != null && id != 0){
            // Map values are copied first, so the id and the audit stamps set afterwards win over
            // any same-named keys in the map.
            langDy.set("id",id);
        }
        //设置通用字段值
        ResumeCommonHelper.setCommonVal(langDy,isCreate);

        langList.add(langDy);
    }

}
