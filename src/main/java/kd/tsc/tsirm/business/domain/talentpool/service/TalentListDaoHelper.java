/*
 * Groups the read queries used by the talent list: label-to-resume links, reserve records by
 * resume or by pool, talent pools and their children, standard resume status checks, and the
 * application files and resumes tied to standard resumes. Each method builds QFilter conditions
 * and runs one query through HRBaseServiceHelper or QueryServiceHelper, with light post-processing
 * such as dropping null ids or swapping standard resume ids for their mid. One eagerly created
 * instance is shared through getInstance and holds no state besides the logger.
 */
package kd.tsc.tsirm.business.domain.talentpool.service;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StandardResumeDataHelper;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StdRsmServiceHelper;
import kd.tsc.tsirm.common.constants.talentpool.TSTPMTalentPoolConstants;
import kd.tsc.tsrbd.common.enums.LabelTagObjTypeEnum;
import kd.tsc.tsrbd.common.enums.ResumeHisDataStatusEnum;

/**
 * 人才列表相关查询
 *
 */
public class TalentListDaoHelper {
    private static final Log logger = LogFactory.getLog(TalentListDaoHelper.class);

    private TalentListDaoHelper() {
    }

    /**
     * Created when the class loads and never reassigned, so every getInstance call returns the
     * same object; the private constructor keeps other code from making more.
     */
    private static TalentListDaoHelper talentListDaoHelper = new TalentListDaoHelper();

    public static TalentListDaoHelper getInstance() {
        return talentListDaoHelper;
    }

    /**
     * 获取标签与简历关联数据
     *
     * @param labIds
     * @return
     */
    public List<Long> getLabelRelationStdId(List<Long> labIds) {
        //查询一下关联关系，只需返回stdId
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tstpm_stdrsmlabel");
        QFilter stdFilter = new QFilter("tagobjtypeid", "=", LabelTagObjTypeEnum.IN_STDRSM.getId());
        // An empty label list adds no label condition, so every standard resume label link of this
        // tag type is returned rather than none.
        if (labIds.size() > 0) {
            stdFilter.and("labelid", "in", labIds);
        }
        DynamicObject[] dynamicObjects = serviceHelper.query("tagobjid", stdFilter.toArray());
        List<Long> stdIds = new ArrayList<>(dynamicObjects.length);
        for (DynamicObject dynamicObject : dynamicObjects) {
            // Links without a tagged object id are skipped, so the list may be shorter than the
            // query result; repeated ids are kept.
            if (dynamicObject.get("tagobjid") != null) {
                stdIds.add(dynamicObject.getLong("tagobjid"));
            }
        }
        return StdRsmServiceHelper.getSouStdRsmMid(stdIds);
    }


    /**
     * 根据标准简历id获取标准简历对应的人才库数据
     *
     * @param list 标准简历id
     * @return
     */
    public DataSet getStdReserveDataSet(List<Long> list) {
        QFilter mergeFilter = new QFilter("stdrsm", "in", list);
        //查询出当前页标准简历id关联的人才库数据，排除指定的系统人才库
        QFilter talentPoolFilter = new QFilter("talentpool.id", "not in", ImmutableList.of(TSTPMTalentPoolConstants.ON_JOB_TP_ALLOCATED, TSTPMTalentPoolConstants.DIMI_TP_ALLOCATED));
        mergeFilter.and(talentPoolFilter);
        // The stdrsm field is selected under the alias id, so rows read as id and talentpool, and
        // no sort field is given.
        DataSet reserveData = QueryServiceHelper.queryDataSet(this.getClass().getName(), "tsirm_reservere", "stdrsm id,talentpool", mergeFilter.toArray(), "");
        return reserveData;
    }

    /**
     * 根据人才库id获取对应的标准简历预留数据
     *
     * @param childIdList 人才库id
     * @return
     */
    public DynamicObject[] getStdReserve(List<Long> childIdList) {
        // The elapsed milliseconds of the query are logged at info level on every call.
        long sTime = System.currentTimeMillis();
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsirm_reservere");
        String selectProperties = "talentpool.id,stdrsm.id";
        QFilter filter = new QFilter("talentpool.id", "in", childIdList);
        // Only the pool id and standard resume id are read, and rows match on pool id, so one
        // resume appears once per given pool it is reserved in.
        DynamicObject[] dynamicObjects = serviceHelper.queryOriginalArray(selectProperties, new QFilter[]{filter});
        long eTime = System.currentTimeMillis();
        logger.info("TalentListDaoHelper.getStdReserve.duration->{}", eTime - sTime);
        return dynamicObjects;
    }

    /**
     * 获取标准简历的渠道及简历状态
     *
     * @param list
     * @return
     */
    public DynamicObjectCollection getStdSortAppFile(List<Long> list) {
        //增加考虑融合标准简历ID
        List<Long> mergeStdIds = StandardResumeDataHelper.getMergeStdIds(list);
        mergeStdIds.addAll(list);
        String selectPro = "id,stdrsm,recrustg.id,recrustat.id,enterlinktime,validrecruchnlnm";
        //从投递表中获取渠道和状态
        QFilter aFilter = new QFilter("stdrsm", "in", list);
        // Only application files whose filestatus is "A" are read, newest enterlinktime first, so
        // the first row for a resume is its latest one.
        aFilter.and(new QFilter("filestatus", "=", "A"));
        DynamicObjectCollection collections = QueryServiceHelper.query("tsirm_appfilemdl", selectPro, aFilter.toArray(), "enterlinktime desc");
        //将投递表的简历ID赋为标准简历的mid
        Map<Long, DynamicObject> longDynamicObjectMap = StandardResumeDataHelper.batchQueryStdRsmToMap(list);
        // Each row's stdrsm id is replaced by the mid of that standard resume, looked up in a map
        // keyed by standard resume id, so the returned rows carry mid values in stdrsm.
        for (int k = 0; k < collections.size(); k++) {
            long aLong = collections.get(k).getLong("stdrsm");
            collections.get(k).set("stdrsm", longDynamicObjectMap.get(aLong).get("mid"));
        }
        return collections;
    }

    /**
     * 获取标准简历关联的简历对象
     *
     * @param list
     * @return
     */
    public DynamicObject[] getStdRsm(List<Long> list) {
        QFilter mainFilter = new QFilter("stdrsm", "in", list);
        HRBaseServiceHelper resumeServiceHelper = new HRBaseServiceHelper("tsirm_rsm");
        String selectResume = "id,stdrsm,delivery.recruchnlnm.name";
        // Resumes linked to any of the given standard resume ids come back ordered by
        // delivery.applytime.
        DynamicObject[] resumeDynObj = resumeServiceHelper.query(selectResume, mainFilter.toArray(), "delivery.applytime");
        return resumeDynObj;
    }

    public DynamicObject getTalentPool(String talentPoolId) {
        HRBaseServiceHelper talentServiceHelper = new HRBaseServiceHelper("tsirm_talentpoolmgt");
        // The id arrives as text; a non-numeric value makes Long.parseLong throw
        // NumberFormatException before any query runs.
        QFilter qFilter = new QFilter("id", "=", Long.parseLong(talentPoolId));
        DynamicObject dynObj = talentServiceHelper.queryOne("number,creator,pooltype", new QFilter[]{qFilter});
        return dynObj;
    }

    public DynamicObject[] getTalentPools(List<Long> talentPoolIds) {
        HRBaseServiceHelper talentServiceHelper = new HRBaseServiceHelper("tsirm_talentpoolmgt");
        QFilter qFilter = new QFilter("id", "in", talentPoolIds);
        DynamicObject[] dynObj = talentServiceHelper.query("name,number,creator,pooltype", new QFilter[]{qFilter});
        return dynObj;
    }

    public DynamicObject[] getSubTalentPool(String talentPoolId, DynamicObject dynObj, Long creator) {
        // 获取子集合
        HRBaseServiceHelper talentServiceHelper = new HRBaseServiceHelper("tsirm_talentpoolmgt");
        // The number is wrapped in wildcards on both sides, so any pool whose longnumber contains
        // it anywhere matches, including the given pool when its own longnumber contains its
        // number.
        String number = "%" + dynObj.getString("number") + "%";
        QFilter childFilter = new QFilter("longnumber", "like", number);
        DynamicObject[] dynObjAllChild = talentServiceHelper.query("id", new QFilter[]{childFilter});
        return dynObjAllChild;
    }

    /**
     * 获取候选人数据
     *
     * @param candidateIds
     * @return
     */
    public DynamicObject[] getCandidateDts(List<Long> candidateIds) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tsirm_stdrsm");
        QFilter qFilter = new QFilter("id", "in", candidateIds);
        // Loads id, fullname, number and mid for each given standard resume id.
        DynamicObject[] dynamicObjects = hrBaseServiceHelper.query("id,fullname,number,mid", qFilter.toArray(), null);
        return dynamicObjects;
    }

    /**
     * 获取黑名单或已删除状态的候选人
     *
     * @param candidateIds
     * @return
     */
    public DynamicObject[] getBlackDelCandiDateDts(List<Long> candidateIds) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tsirm_stdrsm");
        QFilter qFilter = new QFilter("id", "in", candidateIds);
        // The status condition is grouped as black list OR deleted and then ANDed with the id
        // list, so only given ids in either status are returned.
        QFilter blackFilter = new QFilter("datastatus", "=", ResumeHisDataStatusEnum.BLACK_LIST.getStatus());
        blackFilter.or("datastatus", "=", ResumeHisDataStatusEnum.DELETED.getStatus());
        qFilter.and(blackFilter);
        DynamicObject[] dynamicObjects = hrBaseServiceHelper.query("id", qFilter.toArray());
        return dynamicObjects;
    }

    /**
     * 获取黑名单状态的候选人id
     *
     * @param candidateIds
     * @return
     */
    public List<Long> getBlackCandiDateDts(List<Long> candidateIds) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tsirm_stdrsm");
        QFilter qFilter = new QFilter("id", "in", candidateIds);
        QFilter blackFilter = new QFilter("datastatus", "=", ResumeHisDataStatusEnum.BLACK_LIST.getStatus());
        qFilter.and(blackFilter);
        DynamicObject[] dys = hrBaseServiceHelper.query("id", qFilter.toArray());
        // Ids are de-duplicated before returning, keeping first-seen order.
        return Arrays.stream(dys).map(dynamicObject -> dynamicObject.getLong("id")).distinct().collect(Collectors.toList());
    }

    /**
     * 判断简历状态
     *
     * @param candidateId
     * @param status
     * @return
     */
    public DynamicObject[] getStdRsmStatusData(Long candidateId, String status) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tsirm_stdrsm");
        QFilter qFilter = new QFilter("id", "=", candidateId);
        QFilter statusFilter = new QFilter("datastatus", "=", status);
        qFilter.and(statusFilter);
        // A non-empty result means the resume currently has the given datastatus; an empty array
        // means it does not or the id is unknown.
        DynamicObject[] dynamicObjects = hrBaseServiceHelper.query("id,datastatus", qFilter.toArray());
        return dynamicObjects;
    }

    /**
     * 获取标准简历的应聘文件对象
     *
     * @param list
     * @return
     */
    public DynamicObjectCollection getStdAppFile(List<Long> list) {
        //从投递表中获取应聘文件
        QFilter aFilter = new QFilter("stdrsm", "in", list);
        // Unlike getStdSortAppFile, files of every status are read with no sort, and each stdrsm
        // value is again replaced by the resume's mid.
        DynamicObjectCollection collections = QueryServiceHelper.query("tsirm_appfilemdl", "id,stdrsm", aFilter.toArray());
        //将投递表的简历ID赋为标准简历的mid
        Map<Long, DynamicObject> longDynamicObjectMap = StandardResumeDataHelper.batchQueryStdRsmToMap(list);
        for (int k = 0; k < collections.size(); k++) {
            long aLong = collections.get(k).getLong("stdrsm");
            collections.get(k).set("stdrsm", longDynamicObjectMap.get(aLong).get("mid"));
        }
        return collections;
    }

    /**
     * 获取预留人才库记录
     *
     * @param candidateIds
     * @return
     */
    public DynamicObject[] getReserveByCandidateId(List<Long> candidateIds) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsirm_reservere");
        String selectProperties = "talentpool,stdrsm";
        // Matches on stdrsm.id, the standard resume id itself, and returns pool and resume for
        // every reserve record found.
        QFilter filter = new QFilter("stdrsm.id", "in", candidateIds);
        DynamicObject[] query = serviceHelper.query(selectProperties, new QFilter[]{filter});
        return query;
    }

    /**
     * 获取拥有[talentIds]人才库的简历
     *
     * @param talentIds
     * @param candidateIds
     * @return
     */
    public List<Long> getReserveStdIds(List<Long> talentIds, List<Long> candidateIds) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsirm_reservere");
        QFilter qFilter = new QFilter("talentpool", "in", talentIds);
        // Here candidateIds are compared with stdrsm.mid, not stdrsm.id, so callers pass mid
        // values; the returned list holds mids and repeats one when that resume is reserved in
        // several of the given pools.
        qFilter.and(new QFilter("stdrsm.mid", "in", candidateIds));
        DynamicObject[] dynObjTalent = serviceHelper.query("id,stdrsm.mid", qFilter.toArray());
        List<Long> stdSups = new ArrayList<Long>(dynObjTalent.length);
        for (DynamicObject dynObjTal : dynObjTalent) {
            if (dynObjTal.get("stdrsm.mid") != null) {
                stdSups.add(dynObjTal.getLong("stdrsm.mid"));
            }
        }
        return stdSups;
    }
}
