/*
 * Builds the talent-pool tree, opens candidate detail pages and fills per-talent statistics for
 * write-back. createTalentTree queries the pools the user may use and applies the secrecy
 * renaming. It then hangs top-level pools under the root and recurses through getChildrenList by
 * parent id. setPositionNumData, setTalentPoolNumData and setRecStatus share one updateMaps keyed
 * by standard talent id, and each adds its own keys to the inner map. The last two reuse an
 * existing inner map, so running setPositionNumData first keeps its positionnum entry. One eagerly
 * created instance is handed out by getInstance.
 */
package kd.tsc.tsirm.business.domain.talentpool.service;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StandardResumeDataHelper;
import kd.tsc.tsirm.common.constants.talentpool.TSTPMTalentPoolConstants;
import kd.tsc.tsirm.common.util.talentpool.TalentPoolDeseUtil;
import kd.tsc.tsrbd.business.domain.seclevel.service.SecuserHelper;
import kd.tsc.tsrbd.common.enums.SecConfPageEnum;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;
import kd.tsc.tsrbs.common.utils.PageUtils;
import kd.tsc.tsrbs.common.utils.TscTreeUtils;

public class TalentListServiceHelper {

	private TalentListServiceHelper() {
		
	}
	
	/**
	 * Created once at class load; the private constructor leaves this as the only instance.
	 */
	private static TalentListServiceHelper talentListServiceHelper = new TalentListServiceHelper();
	
	public static TalentListServiceHelper getInstance(){
		
		return talentListServiceHelper;
	}
	
	/**
	 * 递归，获取孩子节点
	 * @param objects
	 * @param parentId
	 * @return
	 */
    public List<TreeNode> getChildrenList(DynamicObject[] objects, long parentId) {
        // Each call scans the whole array, so building a tree of n pools costs about n squared
        // comparisons; the parent links must form a tree, because a cycle would make the recursion
        // endless.
        List<TreeNode> treeNodes = Lists.newArrayListWithCapacity(objects.length);
        for (DynamicObject dy : objects) {
            if (dy.getLong("parent") == parentId) {
                long id = dy.getLong("id");
                TreeNode treeNode = TscTreeUtils.getTreeNode(dy, String.valueOf(parentId), 3);
                // Depth-first: a node's children are built before the node is added, and an empty
                // child list is left unset rather than attached.
                List<TreeNode> children = getChildrenList(objects, id);
                if (!children.isEmpty()) {
                    treeNode.setChildren(children);
                }
                treeNodes.add(treeNode);
            }
        }
        return treeNodes;
    }
    
    /**
     * 跳转候选人详情页面
     * @param candidateId
     * @param view
     */
    public void formShowCandidate(Long candidateId, final IFormView view){
    	FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("tsirm_candidate_detail");
        showParameter.setCustomParam("id", candidateId);
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // The page id is built from the candidate id, the detail form id and the caller's app and
        // root page ids.
        showParameter.setPageId(PageUtils.getPageId(candidateId.toString(),
                view.getFormShowParameter().getAppId(),
                "tsirm_candidate_detail",
                view.getFormShowParameter().getRootPageId()));
        view.showForm(showParameter);
    }
    
    /**
     * 跳转候选人详情页面
     * @param candidateId
     * @param view
     * @param closeCallBackSend
     */
    public void formShowCandidate(Long candidateId, final IFormView view, CloseCallBack closeCallBackSend){
    	// The cast requires the current view to have been opened with a ListShowParameter; any
    	// other show parameter throws ClassCastException here, before the detail page is built.
    	final ListShowParameter lsp = (ListShowParameter) view.getFormShowParameter();
    	FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("tsirm_candidate_detail");
        showParameter.setCustomParam("id", candidateId);
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setPageId(PageUtils.getPageId(candidateId.toString(),
                view.getFormShowParameter().getAppId(),
                "tsirm_candidate_detail",
                view.getFormShowParameter().getRootPageId()));
        showParameter.setCloseCallBack(closeCallBackSend);
        // Hands the calling list's bill form id to the detail page under the key formId, next to
        // the candidate id.
        showParameter.setCustomParam("formId", lsp.getBillFormId());
        view.showForm(showParameter);
    }
    
    /**
     * 涉密和脱敏处理.被脱敏的数据只改名称，不放入返回数组
     * @param objects 目标处理数组
     */
	public DynamicObject[] judgeSecurityAndDese(DynamicObject[] objects) {
		//人才库的密级
		DynamicObject secrecyDynObj = SecuserHelper.queryUserSecurityLevel(TSCRequestContext.getUserId(),SecConfPageEnum.getPkIdByName("tsirm_talentpoolmgt"));
        boolean flag = TalentPoolMgtPermHelper.isSuperUser();
        List<DynamicObject> talentDynObj = new ArrayList<>(objects.length);
        // With no user secrecy level, or for a super user, every pool is returned unchanged and in
        // the same order.
        if (secrecyDynObj == null || flag) {
        	// 管理员或者无密级
            for (DynamicObject dynObj : objects) {
            	talentDynObj.add(dynObj);
            }
        } else {
			int objSize = objects.length;
			// A pool with no secrecy index, or index 0, is always kept. Otherwise the indexes are
			// compared: user index 3 against pool index 2 renames the pool and drops it, while a
			// pool index of 3 or more keeps it.
			for(int i = 0; i < objSize; i++){
	        	// 人才库未设置密级
	        	if (objects[i].get("seclevel.index") == null || objects[i].getInt("seclevel.index") == 0) {
	        		talentDynObj.add(objects[i]);
					continue;
	        	}
	        	// 用户密级序号大于人才库的密级序号
                if (secrecyDynObj.getInt("index") > objects[i].getInt("seclevel.index")) {
                    String desName = TalentPoolDeseUtil.replaceFixedName();
                    // The rename is made on the passed-in object itself, so callers holding the
                    // input array see the replaced name even though the entry is missing from the
                    // result.
                    objects[i].set("name", desName);
                } else {
                	talentDynObj.add(objects[i]);
                }
			}
        }
        DynamicObject[] talentPool = talentDynObj.toArray(new DynamicObject[talentDynObj.size()]);
        return talentPool;
	}

	/**
	 * 根据标准人才ID，获取保留人才信息
	 * @param stdId
	 * @return
	 */
    public DynamicObject[] getReserveReListInfo(Long stdId) {
        //排除指定的人才库
        QFilter talentPoolFilter = new QFilter("talentpool.id", "not in", ImmutableList.of(TSTPMTalentPoolConstants.ON_JOB_TP_ALLOCATED, TSTPMTalentPoolConstants.DIMI_TP_ALLOCATED));
        //获取合并后的标准人才
        List<Long> idList = StandardResumeDataHelper.getMergeStdIds(Collections.singletonList(stdId));
        // The list returned by the merge helper is appended to, so the given id is queried
        // together with every id merged into it; rows in the two preset pools are excluded and the
        // newest reservation comes first.
        idList.add(stdId);
        QFilter mainResFilter = new QFilter("stdrsm", "in", idList);
        mainResFilter.and(talentPoolFilter);
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tsirm_reservere");
        String selectFields = "id,reservetime,talentpool,talentpool.name,talentpool.seclevel.number,reserveper,stdrsm.id";
        String orderBys = "reservetime desc";
        DynamicObject[] resDynObj = hrBaseServiceHelper.queryOriginalArray(selectFields, new QFilter[]{mainResFilter}, orderBys);
        return resDynObj;
    }
    
    /**
     * 统计应聘职位数
     * @param updateMaps 
     * @param list 
     */
	public void setPositionNumData(Map<Long, Map<String, Object>> updateMaps, List<Long> list) {
		//同时提取合并标准人才ID,把id全都统计
        list.addAll(StandardResumeDataHelper.getMergeStdIds(list));
        // The caller's list is extended in place with the merged ids, so the later setters called
        // with the same list cover them too.
        DynamicObjectCollection collections = TalentListDaoHelper.getInstance().getStdAppFile(list);
		int collSize = list.size();
		int collectSize = collections.size();
		// 按标准人才统计应聘档案数
		for (int i = 0 ; i < collSize; i++) {
			int positionNum = 0;
			for (int j = 0; j < collectSize; j++) {
				// Counts by a full scan per id: with ids [1, 2] and rows whose stdrsm is 1, 1, 2,
				// id 1 gets 2 and id 2 gets 1.
				if (Objects.equals(list.get(i), collections.get(j).get("stdrsm"))) {
	                positionNum++;
				}
			}
			// 数量为0时不记录
			if (positionNum != 0) {
				// A fresh inner map replaces any earlier entry for the id, so this setter has to
				// run before the ones that merge into existing maps.
				Map<String, Object> positionMap = new HashMap<String, Object>(1);
				positionMap.put("positionnum", positionNum);
				updateMaps.put(list.get(i), positionMap);
			}
		}

	}
	
	
	
	
	/**
	 * 保留人才数处理
	 * @param updateMaps 
	 * @param list
	 */
	public void setTalentPoolNumData(Map<Long, Map<String, Object>> updateMaps, List<Long> list){
		// try-with-resources closes the data set even when counting throws.
		try (DataSet reserveData = TalentListDaoHelper.getInstance().getStdReserveDataSet(list)) {
			Map<Long,Set<Long>> result = getTalentPoolList(reserveData);
	        
			int collSize = list.size();
			Map<String, Object> talPoolNumMap;
			for (int i = 0 ; i < collSize; i++) {
				// 之前有信息的取之前值
				if (updateMaps.get(list.get(i)) != null) {
					talPoolNumMap = updateMaps.get(list.get(i));
				} else {
					talPoolNumMap = new HashMap<>(1);
				}
				// Every id gets talentpoolnum, 0 when it has no reservation rows; an existing
				// inner map is updated, so keys written earlier stay.
				if (result.get(list.get(i)) != null) {
					talPoolNumMap.put("talentpoolnum", result.get(list.get(i)).size());
					updateMaps.put(list.get(i), talPoolNumMap);
				} else {
					// 没值则给0
					talPoolNumMap.put("talentpoolnum", 0);
					updateMaps.put(list.get(i), talPoolNumMap);
				}
			}
			
		}
	}

	/**
	 * 人才库进行汇总人才库id,用于计算反写到标准人才人才库数量中去
	 * @param reserveData
	 * @return
	 */
	private Map<Long, Set<Long>> getTalentPoolList(DataSet reserveData) {
		// Groups rows by standard talent id into a set of pool ids, so repeats collapse: rows
		// (1,10), (1,10), (1,11) give {10, 11}, a count of 2. A row with a null pool still creates
		// an empty set, which counts as 0.
		Set<Long> toolPools;
		Map<Long, Set<Long>> result = Maps.newHashMapWithExpectedSize(16);
		Long stdId;
		Long toolPoolId;
        while (reserveData.hasNext()) {
            Row row = reserveData.next();
            stdId = row.getLong("id");
            toolPoolId = row.getLong("talentpool");
            toolPools = result.get(stdId);
            if(null == toolPools){
                toolPools = Sets.newHashSetWithExpectedSize(16);
            }
            if(toolPoolId != null) {
                toolPools.add(toolPoolId);
            }
            result.put(stdId, toolPools);
        }
        // The data set is fully consumed here, so it cannot be iterated again after this call.
        reserveData.close();
		return result;
	}
	
	/**
	 * 按标准人才取第一条匹配的应聘档案，记录其招聘阶段和招聘状态
	 * @param updateMaps 
	 * @param list 
	 */
	public void setRecStatus(Map<Long, Map<String, Object>> updateMaps, List<Long> list) {
		// For each id the first row in the collection's order whose stdrsm equals it wins, and its
		// stage and status ids are turned into strings. Both stay null when no row matches or the
		// fields are empty, and the nulls are still written, which replaces any earlier values.
		DynamicObjectCollection collections = TalentListDaoHelper.getInstance().getStdSortAppFile(list);
		list.stream().forEach(collect->{
			String recruitStg = null;
			String recruitSta = null;
			for (DynamicObject dynObj : collections) {
				if (dynObj.get("stdrsm") == null || !Objects.equals(collect, dynObj.get("stdrsm"))) {
	                continue; 
				} else {
					// 找到就查看是否为空
					if (dynObj.get("recrustg.id") != null) {
						recruitStg = dynObj.get("recrustg.id").toString();
                    }
					
					if (dynObj.get("recrustat.id") != null) {
						recruitSta = dynObj.get("recrustat.id").toString();
                    }
					break;
				}
			}
			// 直接反写
			Map<String, Object> recruitMap = updateMaps.get(collect);
			if (null == recruitMap) {
				recruitMap = new HashMap<>(1);
			}
			recruitMap.put("recrustg", recruitStg);
			recruitMap.put("recrustat", recruitSta);
			updateMaps.put(collect, recruitMap);
		});
	}
	
	/**
	 * 创建树.人才库主树
	 * @param formId 多种情况有多种处理 权限
	 * @return
	 */
	public TreeNode createTalentTree(String formId){
		// Starts from an unrendered root supplied by the tree utility.
		TreeNode root = TscTreeUtils.unRenderRoot();
        return this.createTalentTree(root, formId);
	}
	
	/**
	 * 创建树.在给定根节点下挂载人才库
	 * @param rootNode
	 * @param formId 多种情况有多种处理 权限
	 * @return
	 */
	public TreeNode createTalentTree(TreeNode rootNode, String formId){
		// 按权限查询人才库
        DynamicObject[] objects = CheckPermissionHelper.getInstance().selectComPerTalentPool("tsirm_stdrsm", "47150e89000000ac", formId);
        boolean flag = TalentPoolMgtPermHelper.isSuperUser();
        if (!flag) {
        	// Only the in-place renaming done by judgeSecurityAndDese is used here: the filtered
        	// array it returns is not kept, so pools above the user's level stay in the tree under
        	// the replacement name.
        	this.judgeSecurityAndDese(objects);
		}
        int objSize = objects.length;
        //递归查找子节点
		for(int i = 0; i < objSize; i++){
        	DynamicObject dy = objects[i];
            // The root id must parse as a long or parseLong throws; pools whose parent equals it
            // become top-level nodes, and getChildrenList fills their subtrees.
            if (dy.getLong("parent") == Long.parseLong(rootNode.getId())) {
                long id = dy.getLong("id");
                TreeNode treeNode = TscTreeUtils.getTreeNode(dy, rootNode.getId(), 3);
                List<TreeNode> children = this.getChildrenList(objects, id);
                if (!children.isEmpty()) {
                    treeNode.setChildren(children);
                }
                rootNode.addChild(treeNode);
            }
        }
		return rootNode;
	}
}
