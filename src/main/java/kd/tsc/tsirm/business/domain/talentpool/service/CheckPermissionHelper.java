/*
 * Decides which candidates and talent pools the current user may view or act on, and builds the
 * message shown when some of them may not. Permission starts from
 * TalentPoolMgtPermHelper.getAllPermOrg, which gives the permitted organisations. Pools are then
 * found in tsirm_talentpoolmgt by those organisations, by the user's own type "B" pools, and
 * through the share table tsirm_sharer. Candidate ids are matched against those pools through
 * TalentListDaoHelper. checkPermission intersects the viewable candidates with those allowed for a
 * button, drops deleted and blacklisted ones, and fills a TalentPoolFallMessage whose text comes
 * from structureOneErrorMag or structureErrorMag. Callers share the single instance returned by
 * getInstance.
 */
package kd.tsc.tsirm.business.domain.talentpool.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StdRsmServiceHelper;
import kd.tsc.tsirm.business.domain.talentpool.entity.TalentPoolFallMessage;
import kd.tsc.tsirm.business.domain.talentpool.entity.TalentPoolMessageEntity;
import kd.tsc.tsirm.business.domain.talentpool.entity.TalentPoolPermEntity;
import kd.tsc.tsirm.business.domain.talentpool.helper.TalentPoolFunHelper;
import kd.tsc.tsirm.common.constants.talentpool.TSTPMTalentPoolConstants;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;
import kd.tsc.tsrbd.common.kdstring.TSCBaseKDString;
import kd.tsc.tsrbd.common.utils.ResumeDyUtil;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;
import kd.tsc.tsrbs.common.constants.rpc.HrmpConstants;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * 判断是否具备权限公共类
 */
public class CheckPermissionHelper {

    private static final Log logger = LogFactory.getLog(CheckPermissionHelper.class);

    /**
     * Holds six HrmpConstants status numbers, added by the private constructor when the shared
     * instance is created at class initialisation.
     */
    public static final List<Long> dimLabRelStatusIdList = new ArrayList<>();

    /**
     * This key matches no case in getCurTalentAuth's switch, so the pool lookup runs with a null
     * permission item; it is passed where only the viewable candidates are wanted.
     */
    private static final String NOTBTNKEY = "<>";

    /**
     * Runs once, from the static field below, so the list gets exactly six entries.
     */
    private CheckPermissionHelper() {
        dimLabRelStatusIdList.add(HrmpConstants.HAVE_LEFT_NUMBER);
        dimLabRelStatusIdList.add(HrmpConstants.RETIRE_NUMBER);
        dimLabRelStatusIdList.add(HrmpConstants.HAVE_LEFT_DIE_NUMBER);
        dimLabRelStatusIdList.add(HrmpConstants.HAVE_LEFT_RETIRE_NUMBER);
        dimLabRelStatusIdList.add(HrmpConstants.HAVE_RE_INDUCTION_NUMBER);
        dimLabRelStatusIdList.add(HrmpConstants.HAVE_RE_EMPLOY_NUMBER);
    }

    /**
     * Must stay declared after dimLabRelStatusIdList: static fields initialise in source order,
     * and the constructor needs the list to already exist.
     */
    private static CheckPermissionHelper checkPermissionHelper = new CheckPermissionHelper();

    public static CheckPermissionHelper getInstance() {
        return checkPermissionHelper;
    }
    /**
     * 从申请表中获取候选人的ID，并判断是否具备操作权限
     *
     * @param appFileIds 申请表id集合
     * @return 权限校验结果的JSON字符串，页面或按钮不匹配时为null
     */
    public String getCandidateIdsFromAppFile(List<Long> appFileIds, String btnNum, String pageNumber) {
        List<TalentPoolMessageEntity> messageEntityList = new ArrayList<>(appFileIds.size());
        List<Long> candidateIds = new ArrayList<>(appFileIds.size());
        // The columns read below depend on pageNumber, because the collection is built per page.
        DynamicObjectCollection dtCollection = TalentPoolFunHelper.getAppFileDtCollection(appFileIds, pageNumber);
        // The three application-file view pages read the name and the referenced stdrsm.id. The
        // unallocated page reads fullname and the stdrsm field directly. Any other page returns
        // null before any permission is checked.
        if (HRStringUtils.equals("tsirm_appfile_viewm", pageNumber)
                || HRStringUtils.equals("tsirm_appfile_viewc", pageNumber)
                || HRStringUtils.equals("tsirm_appfile_view", pageNumber)) {
            for (DynamicObject dt : dtCollection) {
                TalentPoolMessageEntity messageEntity = new TalentPoolMessageEntity();
                messageEntity.setCommonName(dt.getString("name"));
                messageEntity.setCommonNumber(dt.getString("number"));
                messageEntity.setCommonId(dt.getLong("stdrsm.id"));
                messageEntityList.add(messageEntity);
                candidateIds.add(dt.getLong("stdrsm.id"));
            }
        } else if (HRStringUtils.equals("tsirm_rsm_unallocated", pageNumber)) {
            for (DynamicObject dt : dtCollection) {
                TalentPoolMessageEntity messageEntity = new TalentPoolMessageEntity();
                messageEntity.setCommonName(dt.getString("fullname"));
                messageEntity.setCommonNumber(dt.getString("number"));
                messageEntity.setCommonId(dt.getLong("stdrsm"));
                messageEntityList.add(messageEntity);
                candidateIds.add(dt.getLong("stdrsm"));
            }
        } else {
            return null;
        }

        // Only the savetalent button is checked; any other button returns null even when the page
        // matched.
        if (HRStringUtils.equals("savetalent", btnNum)) {
            String btnName = ResManager.loadKDString("储备到人才库", "TALENTLIST_12", "tsc-tsirm-formplugin");
            // The button check always runs in the tsirm_stdrsm page context, whatever page the ids
            // came from, and the result is returned as JSON.
            String result = SerializationUtils.toJsonString(checkPermission(candidateIds, btnName, btnNum, messageEntityList, "tsirm_stdrsm"));
            return result;
        }

        return null;
    }

    /**
     * 候选人人才库权限判断
     *
     * @param candidateIds   候选人id
     * @param btnName        操作名称
     * @param btnNum         按钮标识
     * @param messageEntityList 候选人信息集合
     * @param pageNumber     页面号标识
     * @return 附带错误信息的实体
     */
    public TalentPoolFallMessage checkPermission(List<Long> candidateIds, String btnName, String btnNum, List<TalentPoolMessageEntity> messageEntityList, String pageNumber) {
        TalentPoolFallMessage talentPoolFallMessage = new TalentPoolFallMessage();
        // An empty page id falls back to the standard candidate page, so the button lookup always
        // has a page context.
        if (HRStringUtils.isEmpty(pageNumber)) {
            pageNumber = "tsirm_stdrsm";
        }
        List<Long> delStdRsmIds = StdRsmServiceHelper.getDelStdRsmId(candidateIds);
        List<Long> blackListStdRsmIds = StdRsmServiceHelper.getBlackListStdRsmId(candidateIds);
        // Deleted and blacklisted ids are merged into one list; an id in both just appears twice,
        // which does not change the removeAll below.
        List<Long> statusList = delStdRsmIds.parallelStream().collect(Collectors.toList());
        statusList.addAll(blackListStdRsmIds);
        //有权限查看的候选人
        List<Long> seeCandidateIds = getCurTalentAuth(NOTBTNKEY, candidateIds, "tsirm_stdrsm");
        //有操作权限的按钮的候选人
        List<Long> checkButtonIds = getCurTalentAuth(btnNum, candidateIds, pageNumber);
        // Keeps the order of seeCandidateIds and tests each id against checkButtonIds with a list
        // scan, so the cost grows with the product of the two sizes.
        List<Long> intersection = seeCandidateIds.stream().filter(item -> checkButtonIds.contains(item)).collect(Collectors.toList());
        // Deleted or blacklisted candidates are dropped even when both permission checks passed.
        intersection.removeAll(statusList);
        // Distinct ids, so a candidate repeated in the lookup results is counted once.
        List<Long> listWithoutDuplicates = intersection.stream().distinct().collect(Collectors.toList());
        int selectPerTotal = candidateIds.size();
        int candidateWithPermIdSize = listWithoutDuplicates.size();
        // Adds one to the permitted count for each extra occurrence of a permitted id in
        // candidateIds, so duplicate selections count on both sides. Example: candidateIds [5,5,7]
        // and permitted [5,7] give 2 + 1 = 3, equal to the total of 3, so the flag becomes true.
        int countNumber = 0;
        for (Long candidateWithPermId : listWithoutDuplicates) {
            for (Long candidateId : candidateIds) {
                if (candidateWithPermId.equals(candidateId)) {
                    if (countNumber == 0) {
                        countNumber++;
                    } else {
                        candidateWithPermIdSize++;
                    }
                }
            }
            // Reset per permitted id, so the first match of each id is always skipped.
            countNumber = 0;
        }

        // Copies, so the removals below never change the caller's candidateIds.
        List<Long> operaDataList = new ArrayList<>(candidateIds.size());
        operaDataList.addAll(candidateIds);

        List<Long> operaBtnList = new ArrayList<>(candidateIds.size());
        operaBtnList.addAll(candidateIds);
        // Any shortfall, even one candidate, turns the result into a failure with messages.
        if (selectPerTotal > candidateWithPermIdSize) {
            // After these removals, operaDataList holds the selected candidates the user cannot
            // view, and operaBtnList those not reachable for this button. A deleted or blacklisted
            // candidate that passed both checks is in neither list and is reported through its own
            // list.
            operaDataList.removeAll(seeCandidateIds);
            operaBtnList.removeAll(checkButtonIds);
            // One selected candidate with no permission gets a single sentence built around the
            // first message entity's name, so messageEntityList must not be empty here.
            if (selectPerTotal == 1 && candidateWithPermIdSize == 0) {
                String errorMag = structureOneErrorMag(operaDataList, operaBtnList,
                        delStdRsmIds, blackListStdRsmIds, btnName, messageEntityList.get(0).getCommonName());
                talentPoolFallMessage.setTitleMsg(errorMag);
                talentPoolFallMessage.setErrorMsgNum(1);
            } else if (selectPerTotal != 1 && candidateWithPermIdSize == 0) {
                String titleMsg = String.format(ResManager.loadKDString("共%s位候选人发起%s的申请，%s位有操作权限，%s位无操作权限。",
                        "CheckPermissionHelper_8", "tsc-tsirm-business"),
                        selectPerTotal, btnName, candidateWithPermIdSize, selectPerTotal - candidateWithPermIdSize);
                String errorMag = structureErrorMag(operaDataList, operaBtnList,
                        delStdRsmIds, blackListStdRsmIds, messageEntityList, btnName);
                talentPoolFallMessage.setTitleMsg(titleMsg);
                talentPoolFallMessage.setErrorMsgTotal(errorMag);
                talentPoolFallMessage.setErrorMsgNum(2);
            } else {
                String titleMsg = String.format(ResManager.loadKDString("共%s位候选人发起%s的申请，%s位有操作权限，%s位无操作权限，是否继续执行有权限数据的操作？",
                        "CheckPermissionHelper_9", "tsc-tsirm-business"),
                        selectPerTotal, btnName, candidateWithPermIdSize, selectPerTotal - candidateWithPermIdSize);
                String errorMag = structureErrorMag(operaDataList, operaBtnList,
                        delStdRsmIds, blackListStdRsmIds, messageEntityList, btnName);
                talentPoolFallMessage.setTitleMsg(titleMsg);
                talentPoolFallMessage.setErrorMsgTotal(errorMag);
                talentPoolFallMessage.setErrorMsgNum(2);
            }
            talentPoolFallMessage.setFlag(false);
        } else {
            talentPoolFallMessage.setFlag(true);
        }
        // Set on every path, so callers can continue with the permitted ids even when the flag is
        // false.
        talentPoolFallMessage.setCandidateIds(listWithoutDuplicates);
        return talentPoolFallMessage;
    }

    /**
     * Checks one permission item for a whole selection, with extra rules for blacklisted
     * candidates, and returns a single boolean.
     */
    public boolean checkSpecialPermission(List<Long> candidateIds, String permissionItem) {
        // Without pool-management permission the answer is false at once.
        if (!checkTstpmPermission()) {
            return false;
        }
        List<Long> blackCandiDateDts = TalentListDaoHelper.getInstance().getBlackCandiDateDts(candidateIds);
        // If any candidate is blacklisted, the user also needs the blacklist permission and the
        // given item on the candidate page.
        if (blackCandiDateDts.size() > 0) {
            if (!checkBlackListPermission("47150e89000000ac") || !checkTstpmPermission(permissionItem)) {
                return false;
            }
        }
        // Modifies the caller's list: the blacklisted candidates are removed, so the pool check
        // below covers only the others.
        candidateIds.removeAll(blackCandiDateDts);
        List<Long> seeCandidateIds = getCurTalentAuth(NOTBTNKEY, candidateIds, "tsirm_stdrsm");
        // Uses the single-query pool lookup for the given item rather than the button switch in
        // getCurTalentAuth.
        DynamicObject[] talentPool = selectSpePermTalentPool("tsirm_stdrsm", permissionItem);
        List<Long> talentIds = new ArrayList<>(talentPool.length);
        for (DynamicObject talentDynObj : talentPool) {
            talentIds.add(talentDynObj.getLong("id"));
        }
        List<Long> checkButtonIds = TalentListDaoHelper.getInstance().getReserveStdIds(talentIds, candidateIds);
        List<Long> intersection = seeCandidateIds.stream().filter(item -> checkButtonIds.contains(item)).collect(Collectors.toList());
        List<Long> listWithoutDuplicates = intersection.stream().distinct().collect(Collectors.toList());
        // True only when every remaining candidate is both viewable and reserved in a pool with
        // the item. Example: 4 remaining and 3 matched gives false. If every candidate was
        // blacklisted and the permissions passed, both sizes are 0 and the result is true.
        if (candidateIds.size() == listWithoutDuplicates.size()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取当前用户有查看权限的候选人信息
     * 当前用户有权限的候选人判断条件
     * 1、当前用户有人才库的管理权限
     * 2、候选人存在于当前用户有管理权限的人才库中
     *
     * @return List 当前用户有权限的候选人id集合
     */
    public List<Long> getCurTalentAuthStdInfo() {
        // Users without pool-management permission get an empty, modifiable list.
        if (!getInstance().checkTstpmPermission()) {
            return new ArrayList<>(0);
        }
        DynamicObject[] talentPoolArrays = selectPermTalentPool("tsirm_stdrsm",
                "47150e89000000ac");
        List<Long> talentIds = new ArrayList<>(talentPoolArrays.length);
        for (DynamicObject talentDt : talentPoolArrays) {
            talentIds.add(talentDt.getLong("id"));
        }
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsirm_reservere");
        // Reads the reserve rows of every pool the user manages or has been shared, including the
        // shared ones added by selectPermTalentPool.
        QFilter talentPoolFilter = new QFilter("talentpool", "in", talentIds);
        DynamicObject[] reserveDts = serviceHelper.query("stdrsm",
                talentPoolFilter.toArray());
        // The stdrsm values are gathered through TalentListFunService.queryNotRepeated and copied
        // into a new list.
        List<Long> candidateIds = new ArrayList<>(TalentListFunService.queryNotRepeated(reserveDts));
        return candidateIds;
    }

    /**
     * 判断当前用户是否对该候选人(标准人员)具有查看权限
     * 1、当前用户无人才库管理权限时不具有权限
     * 2、候选人存在黑名单删除数据时具有权限
     * 3、否则，候选人存在于当前用户有权限的人才库中时具有权限
     *
     * @param candidateId 候选人
     * @return boolean true：具有权限
     * false：不具有权限
     */
    public boolean isCurTalentAuth(long candidateId) {
        boolean flag = false;
        if (!getInstance().checkTstpmPermission()) {
            return false;
        }
        // A candidate with blacklist-delete data counts as permitted before any pool lookup.
        if (getInstance().checkDelBlackPermission(Collections.singletonList(candidateId))) {
            return true;
        }
        //获取当前候选人信息
        DynamicObject stdRsmDy = StdRsmServiceHelper.getStdRsmDy(candidateId);

        // Matching uses the candidate's mid rather than its id, so any reserve row whose stdrsm
        // has the same mid counts.
        long stdRsmMid = stdRsmDy.getLong("mid");

        DynamicObject[] talentPool = selectPermTalentPool("tsirm_stdrsm",
                "47150e89000000ac");
        List<Long> talentIds = new ArrayList<>(talentPool.length);
        for (DynamicObject talentDynObj : talentPool) {
            talentIds.add(talentDynObj.getLong("id"));
        }
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsirm_reservere");
        QFilter qFilter = new QFilter("talentpool", "in", talentIds);
        qFilter.and(new QFilter("stdrsm.mid", "=", stdRsmMid));
        DynamicObject[] dynObjTalent = serviceHelper.query("id,talentpool,stdrsm", qFilter.toArray());
        // One matching reserve row in any permitted pool is enough.
        if (dynObjTalent.length > 0) {
            flag = true;
        }
        return flag;
    }

    /**
     * 判断当前用户在人才库中是否具有此操作按钮的权限
     * 判断在候选人有权限的情况下，当前用户在人才库中是否具有此按钮的操作权限
     *
     * @param key         操作按钮唯一标识
     * @param candidateIds 被判断是否有该按钮操作权限的候选人
     * @param pageNumber  列表唯一标识
     * @return 具有该操作权限的候选人id集合
     */
    public List<Long> getCurTalentAuth(String key, List<Long> candidateIds, String pageNumber) {
        String permissionItem = null;
        // Maps a button key to its permission item. The key must not be null, because a switch on
        // a null String throws NullPointerException.
        switch (key) {
            //储备到人才库------>>增加候选人
            case "savetalent":
                permissionItem = "1Y+/5TTR4HPX";
                break;
            //移除人才库
            case "removetalent":
                permissionItem = "2/57Q834RUB4";
                break;
            //推荐职位------->》公用方法
            case "selectposition":
                permissionItem = "2/4ZMYAJR1GH";
                break;
            //记录跟踪
            case "addtracerecord":
                permissionItem = "1UKQKCGX7UV3";
                break;
            //发送通知-------》公用方法
            case "btn_sendntfc":
                permissionItem = "1Y+03Y/OK4K0";
                break;
            //邀请投递-------》公用方法
            case "btn_invite":
                permissionItem = "1Y+0ACF2W3XV";
                break;
            case "btn_invitedelivery":
                permissionItem = "204TNERWL+P+";
                break;
            //分享-------->》公用方法
            case "btn_share":
                permissionItem = "204TP06IUA1P";
                break;
            //添加黑名单
            case "btn_add_blacklist":
                permissionItem = "2=R5=D+CONPU";
                break;
            // Unknown keys, including NOTBTNKEY, leave permissionItem null.
            default:
                break;
        }
        // pageNumber selects the permission context in which the organisations are resolved.
        DynamicObject[] talentPool = selectPermTalentPool(pageNumber, permissionItem);
        List<Long> talentIds = new ArrayList<>(talentPool.length);
        for (DynamicObject talentDynObj : talentPool) {
            talentIds.add(talentDynObj.getLong("id"));
        }
        // Returns the candidates among candidateIds that are reserved in at least one of those
        // pools.
        List<Long> stdSups = TalentListDaoHelper.getInstance().getReserveStdIds(talentIds, candidateIds);
        return stdSups;
    }

    /**
     * 查询有管理权限的人才库(包括授权的人才库)
     * 该方法的实现思路为：
     * 1. 找到所有有管理权限的人才库
     * 2. 获取所有通过授权获得的人才库
     *
     * @param pageNumber     页面标识
     * @param permissionItem 权限项编码
     * @return DynamicObject[] 多条人才库
     */
    public DynamicObject[] selectPermTalentPool(String pageNumber, String permissionItem) {

        DynamicObject[] comPerDynObj = selectComPerTalentPool(pageNumber, permissionItem);
        DynamicObject[] shareDynObj = getShareTalentPool();
        // ArrayUtils.addAll appends the shared pools after the sorted managed pools and does not
        // remove pools present in both.
        DynamicObject[] dynamicObjects = (DynamicObject[]) ArrayUtils.addAll(comPerDynObj, shareDynObj);
        // The combined array then passes through judgeSecurityAndDese before being returned.
        DynamicObject[] dynObj = TalentListServiceHelper.getInstance().judgeSecurityAndDese(dynamicObjects);
        return dynObj;
    }

    /**
     * 查询满足权限项的人才库(包括授权的人才库)
     * 该方法的实现思路为：
     * 1. 找到所有有管理权限的人才库
     * 2. 获取所有通过授权获得的人才库
     *
     * @param pageNumber     页面标识
     * @param permissionItem 权限项编码
     * @return DynamicObject[] 多条人才库
     */
    public DynamicObject[] selectSpePermTalentPool(String pageNumber, String permissionItem) {

        // Same assembly as selectPermTalentPool, but the managed pools come from the single OR
        // query in selectSpeComPerTalentPool.
        DynamicObject[] comPerDynObj = selectSpeComPerTalentPool(pageNumber, permissionItem);
        DynamicObject[] shareDynObj = getShareTalentPool();
        DynamicObject[] dynamicObjects = (DynamicObject[]) ArrayUtils.addAll(comPerDynObj, shareDynObj);
        DynamicObject[] dynObj = TalentListServiceHelper.getInstance().judgeSecurityAndDese(dynamicObjects);
        return dynObj;
    }


    /**
     * 查询普通权限的人才库（不包括授权得到的人才库），按创建时间升序排序
     *
     * @param pageNumber     页面标识
     * @param permissionItem 权限项编码
     * @return DynamicObject[] 多条人才库
     */
    public DynamicObject[] selectComPerTalentPool(String pageNumber, String permissionItem) {
        // The right side of the pair is the list of permitted organisation ids; the boolean on the
        // left is not used here.
        Pair<Boolean, List<Long>> pair = TalentPoolMgtPermHelper.getAllPermOrg(pageNumber, permissionItem);
        HRBaseServiceHelper helper = ServiceHelperCache.getHrBaseServiceHelper("tsirm_talentpoolmgt");
        String selectProperties = "id,number,name,parent,seclevel.index,createtime";
        QFilter commonFilter = new QFilter("org", "in", pair.getRight());
        // The first query returns whole pool objects only to collect their ids; the needed columns
        // are loaded again per batch below.
        DynamicObject[] commonDys = helper.query(new QFilter[]{commonFilter});
        Set<Object> commonSet = Arrays.stream(commonDys).map(dy -> dy.get("id")).collect(Collectors.toSet());
        // Adds the user's own type "B" pools even when their organisation is not permitted.
        QFilter perFilter = new QFilter("pooltype", "=", "B");
        perFilter.and("creator", "=", TSCRequestContext.getUserId());
        DynamicObject[] preDys = helper.query(new QFilter[]{perFilter});
        Set<Object> preSet = Arrays.stream(preDys).map(dy -> dy.get("id")).collect(Collectors.toSet());
        // The union drops ids found by both queries, so each pool is loaded once.
        Sets.SetView<Object> set = Sets.union(preSet, commonSet);
        List<Long> list = Lists.newArrayListWithCapacity(set.size());
        // Casts each id to Long, so the id property must hold Long values.
        set.forEach(obj -> list.add((Long) obj));

        // Splits the ids into batches of 1000 for the "in" filter. Example: 2500 ids give three
        // queries of 1000, 1000 and 500.
        List<List<Long>> lists = ResumeDyUtil.carveUpListByStep(list, 1000);

        List<DynamicObject> result = Lists.newArrayListWithExpectedSize(list.size());
        lists.forEach(ids -> {
            QFilter resultFilter = new QFilter("id", "in", ids);
            DynamicObject[] array = helper.queryOriginalArray(selectProperties, new QFilter[]{resultFilter});
            result.addAll(Arrays.asList(array));
        });
        // Sorts ascending by createtime after all batches are merged, since the per-batch queries
        // set no order.
        DynamicObject[] objects = result.stream().sorted(Comparator.comparing((DynamicObject dy) -> dy.getDate("createtime"))).toArray(DynamicObject[]::new);
        return objects;
    }

    /**
     * 查询满足权限项的人才库(不包括授权的人才库)，按创建时间排序
     *
     * @param pageNumber     页面标识
     * @param permissionItem 权限项编码
     * @return DynamicObject[] 多条人才库
     */
    public DynamicObject[] selectSpeComPerTalentPool(String pageNumber, String permissionItem) {
        Pair<Boolean, List<Long>> pair = TalentPoolMgtPermHelper.getAllPermOrg(pageNumber, permissionItem);
        HRBaseServiceHelper talentPool = new HRBaseServiceHelper("tsirm_talentpoolmgt");
        // Organisation pools and the user's own type "B" pools are combined with one OR filter,
        // and the query orders by createtime. Unlike the other overload, this one does not split
        // the ids into batches.
        QFilter qFilter = new QFilter("org", "in", pair.getRight());
        QFilter perFilter = new QFilter("pooltype", "=", "B");
        perFilter.and("creator", "=", TSCRequestContext.getUserId());
        qFilter.or(perFilter);
        String selectProperties = "id,number,name,parent,seclevel.index";
        return talentPool
                .queryOriginalArray(selectProperties, new QFilter[]{qFilter}, "createtime");
    }


    /**
     * 查询授权得到的人才库
     *
     * @return DynamicObject[] 多条人才库
     */
    public DynamicObject[] getShareTalentPool() {
        // Share rows of the current user, newest share first, each giving one talentpool
        // reference.
        QFilter qFilter = new QFilter("user", "=",
                TSCRequestContext.getUserId());
        //授权表
        HRBaseServiceHelper hrBaseServiceHelperShare = new HRBaseServiceHelper(
                "tsirm_sharer");
        //已授权的人才库
        DynamicObject[] shareTalent = hrBaseServiceHelperShare.query("talentpool",
                qFilter.toArray(), "shartime desc");
        // Skips share rows whose talentpool reference is empty, keeping the order of the share
        // rows.
        return Arrays.stream(shareTalent)
                .filter(dy -> Objects.nonNull(dy.get("talentpool")))
                .map(dy -> dy.getDynamicObject("talentpool"))
                .toArray(DynamicObject[]::new);
    }

    /**
     * 判断当前用户对该人才库是否具有某操作权限
     *
     * @param talentId     当前人才库的ID
     * @param permItemConst 权限项
     * @return boolean 具有权限返回true，无权限返回false
     */
    public boolean hasOperateAuth(long talentId, String permItemConst) {
        // Only the managed pools are checked; shared pools do not grant this permission here.
        DynamicObject[] comPerDynObj = selectComPerTalentPool("tsirm_stdrsm", permItemConst);
        for (DynamicObject dynObj : comPerDynObj) {
            if (dynObj.getLong("id")==talentId) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断当前用户对人才库列表是否具有某操作权限
     *
     * @param talentPoolIds 当前人才库的ID集合，有权限的ID会从中移除
     * @param permItemConst 权限项
     * @return 包含有权限与无权限人才库ID的实体
     */
    public TalentPoolPermEntity hasOperateAuthForList(List<Long> talentPoolIds, String permItemConst) {
        DynamicObject[] comPerDynObj = selectComPerTalentPool("tsirm_stdrsm", permItemConst);
        DynamicObject[] shareDynObj = getShareTalentPool();
        DynamicObject[] dynamicAllObjects = (DynamicObject[]) ArrayUtils.addAll(comPerDynObj, shareDynObj);
        DynamicObject[] dynamicObjects = TalentListServiceHelper.getInstance().judgeSecurityAndDese(dynamicAllObjects);
        List<Long> talentPoolIdsWithPerm = new ArrayList<>(dynamicObjects.length);
        TalentPoolPermEntity talentPoolPermEntity = new TalentPoolPermEntity();
        talentPoolPermEntity.setFlag(true);
        // The iterator removes each permitted id from the caller's list, so that list must be
        // modifiable, and afterwards it holds only ids without permission.
        for (Iterator<Long> talentPoolIdsIterator = talentPoolIds.iterator(); talentPoolIdsIterator.hasNext(); ) {
            Long talentPoolId = talentPoolIdsIterator.next();
            for (DynamicObject dynObj : dynamicObjects) {
                // getLong returns a primitive long, so the Long element is unboxed for the
                // comparison and a null element would throw. Example: ids [1,2,3] with permitted
                // pools {1,3} give idsWithPerm [1,3] and leave the caller's list as [2].
                if (dynObj.getLong("id")==talentPoolId) {
                    talentPoolIdsWithPerm.add(talentPoolId);
                    talentPoolIdsIterator.remove();
                    break;
                }
            }
        }
        // idsWithoutPerm is the same list object the caller passed in, not a copy.
        if (!talentPoolIds.isEmpty()) {
            talentPoolPermEntity.setFlag(false);
            talentPoolPermEntity.setIdsWithoutPerm(talentPoolIds);
        }
        talentPoolPermEntity.setIdsWithPerm(talentPoolIdsWithPerm);
        return talentPoolPermEntity;
    }

    /**
     * 只有一个候选人且无操作权限时组装错误信息
     *
     * @param operaDataList       无权限查看候选人的ID集合
     * @param operaBtnList        无权限操作按钮的候选人集合
     * @param delStdRsmIds        数据被删除候选人集合
     * @param blackListStdRsmIds  存在于黑名单中候选人集合
     * @param btnName             操作名称
     * @param name                候选人名称
     * @return 操作错误信息
     */
    public String structureOneErrorMag(List<Long> operaDataList, List<Long> operaBtnList,
                                       List<Long> delStdRsmIds, List<Long> blackListStdRsmIds, String btnName, String name) {
        StringBuilder compStrBu = new StringBuilder();
        // Deleted candidates take priority, then blacklisted ones; only if neither applies is the
        // missing permission described.
        if (delStdRsmIds.size() > 0) {
            compStrBu.append(TSCBaseKDString.dataChangedTip());
            return compStrBu.toString();
        }
        if (blackListStdRsmIds.size() > 0) {
            compStrBu.append(name);
            compStrBu.append(ResManager.loadKDString("已被加入黑名单，无法执行", "CheckPermissionHelper_13", "tsc-tsirm-business"));
            compStrBu.append("\"");
            compStrBu.append(btnName);
            compStrBu.append("\"");
            return compStrBu.toString();
        }
        compStrBu.append(ResManager.loadKDString("您没有", "CheckPermissionHelper_0", "tsc-tsirm-business"));
        // With both lists non-empty, the sentence names the view permission, the joining word,
        // then the quoted button name. With both empty, only the opening and closing phrases
        // remain.
        if (operaDataList.size() > 0) {
            compStrBu.append(ResManager.loadKDString("\"查看候选人\"", "CheckPermissionHelper_1", "tsc-tsirm-business"));
        }
        if (operaDataList.size() > 0 && operaBtnList.size() > 0) {
            compStrBu.append(ResManager.loadKDString("和", "CheckPermissionHelper_2", "tsc-tsirm-business"));
        }
        if (operaBtnList.size() > 0) {
            compStrBu.append("\"");
            compStrBu.append(btnName);
            compStrBu.append("\"");
        }
        compStrBu.append(ResManager.loadKDString("的权限。", "CheckPermissionHelper_3", "tsc-tsirm-business"));
        return compStrBu.toString();
    }

    /**
     * 候选人不止一个且无操作权限的错误信息组装
     *
     * @param operaDataList       无权限查看候选人的ID集合
     * @param operaBtnList        无权限操作按钮的候选人集合
     * @param delStdRsmIds        数据被删除候选人集合
     * @param blackListStdRsmIds  存在于黑名单中候选人集合
     * @param messageEntityList   候选人实体集合
     * @param btnName             操作名称
     * @return 操作错误信息
     */
    public String structureErrorMag(List<Long> operaDataList, List<Long> operaBtnList,
                                    List<Long> delStdRsmIds, List<Long> blackListStdRsmIds, List<TalentPoolMessageEntity> messageEntityList, String btnName) {
        StringBuilder operaDataStrBu = new StringBuilder();
        StringBuilder operaBtnStrBu = new StringBuilder();
        StringBuilder delStrBu = new StringBuilder();
        StringBuilder blackListStrBu = new StringBuilder();
        // Each non-empty group gets a header line followed by the matching candidates' names and
        // numbers. A candidate may appear in several groups.
        if (!operaDataList.isEmpty()) {
            operaDataStrBu.append(ResManager.loadKDString("\n您没有\"查看候选人\"权限的名单：\n", "CheckPermissionHelper_4", "tsc-tsirm-business"));
            joinNoPermissionInfo(operaDataStrBu, operaDataList, messageEntityList);
        }
        if (!operaBtnList.isEmpty()) {
            operaBtnStrBu.append(ResManager.loadKDString("\n您没有\"", "CheckPermissionHelper_5", "tsc-tsirm-business"));
            operaBtnStrBu.append(btnName);
            operaBtnStrBu.append(ResManager.loadKDString("\"权限的名单：\n", "CheckPermissionHelper_6", "tsc-tsirm-business"));
            joinNoPermissionInfo(operaBtnStrBu, operaBtnList, messageEntityList);
        }
        if (!delStdRsmIds.isEmpty()) {
            delStrBu.append(ResManager.loadKDString("\n您无法操作，候选人已删除：\n", "CheckPermissionHelper_11", "tsc-tsirm-business"));
            joinNoPermissionInfo(delStrBu, delStdRsmIds, messageEntityList);
        }
        if (!blackListStdRsmIds.isEmpty()) {
            blackListStrBu.append(ResManager.loadKDString("\n您无法操作，候选人已在黑名单：\n", "CheckPermissionHelper_12", "tsc-tsirm-business"));
            joinNoPermissionInfo(blackListStrBu, blackListStdRsmIds, messageEntityList);
        }
        String errorMag = ResManager.loadKDString("无操作权限详情：", "CheckPermissionHelper_7", "tsc-tsirm-business");
        // deleteCharAt drops the last character, normally the trailing separator added by
        // joinNoPermissionInfo. If no entity matched a group, it removes the header's closing
        // newline instead. Groups are added in the order view, button, deleted, blacklist.
        if (HRStringUtils.isNotEmpty(operaDataStrBu.toString())) {
            String operaDataStr = operaDataStrBu.deleteCharAt(operaDataStrBu.length() - 1).toString();
            errorMag = errorMag + operaDataStr;
        }
        if (HRStringUtils.isNotEmpty(operaBtnStrBu.toString())) {
            String operaBtnStr = operaBtnStrBu.deleteCharAt(operaBtnStrBu.length() - 1).toString();
            errorMag = errorMag + operaBtnStr;
        }
        if (HRStringUtils.isNotEmpty(delStrBu.toString())) {
            String delStr = delStrBu.deleteCharAt(delStrBu.length() - 1).toString();
            errorMag = errorMag + delStr;
        }
        if (HRStringUtils.isNotEmpty(blackListStrBu.toString())) {
            String blackListStr = blackListStrBu.deleteCharAt(blackListStrBu.length() - 1).toString();
            errorMag = errorMag + blackListStr;
        }
        return errorMag;
    }

    /**
     * 判断是否具有人才库管理功能栏目权限
     */
    public boolean checkTstpmPermission() {
        Pair<Boolean, List<Long>> pair = TalentPoolMgtPermHelper.getAllPermOrg("tsirm_stdrsm",
                "47150e89000000ac");
        // Any permitted organisation for the management item is enough; the left value of the pair
        // is ignored.
        if (!pair.getRight().isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否具有人才库指定权限项的权限
     */
    public boolean checkTstpmPermission(String permItem) {
        Pair<Boolean, List<Long>> pair = TalentPoolMgtPermHelper.getAllPermOrg("tsirm_stdrsm",
                permItem);
        // Same rule as above for a caller-supplied permission item.
        if (pair.getRight().size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否黑名单权限
     */
    public boolean checkBlackListPermission(String permItem) {
        // Resolved in the blacklist page context rather than the candidate page.
        Pair<Boolean, List<Long>> pair = TalentPoolMgtPermHelper.getAllPermOrg("tsirm_blacklist",
                permItem);
        if (pair.getRight().size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * 判断候选人是否存在黑名单删除数据
     */
    public boolean checkDelBlackPermission(List<Long> candiDateIds) {
        DynamicObject[] blackDelCandiDateDts = TalentListDaoHelper.getInstance().getBlackDelCandiDateDts(candiDateIds);
        // A null or empty result both mean no blacklist-delete data.
        if (blackDelCandiDateDts != null && blackDelCandiDateDts.length > 0) {
            return true;
        }
        return false;
    }

    /**
     * 查询普通权限的人才库（不包括授权得到的人才库），按创建时间升序排序
     *
     * @param pageNumber     页面标识
     * @param permissionItem 权限项编码
     * @param formId         表单标识，在职人才库与其他人才库的筛选条件不同
     * @return DynamicObject[] 多条人才库
     */
    public DynamicObject[] selectComPerTalentPool(String pageNumber, String permissionItem, String formId) {
        Pair<Boolean, List<Long>> pair = TalentPoolMgtPermHelper.getAllPermOrg(pageNumber, permissionItem);
        HRBaseServiceHelper helper = ServiceHelperCache.getHrBaseServiceHelper("tsirm_talentpoolmgt");
        String selectProperties = "id,number,name,parent,seclevel.index,createtime,level";
        QFilter commonFilter = new QFilter("org", "in", pair.getRight());
        // The on-job form takes permitted type "A" pools plus the ON_JOB_TP_ALLOCATED pool; every
        // other form takes type "B" pools plus the DIMI_TP_ALLOCATED pool. Unlike the two-argument
        // overload, pools are not added by creator, and level is loaded as well.
        if ("tsirm_stdrsm_onjob".equals(formId)) {
            commonFilter.and(new QFilter("pooltype", "=", "A"));
            commonFilter.or(new QFilter("id", "=", TSTPMTalentPoolConstants.ON_JOB_TP_ALLOCATED));
        } else {
            commonFilter.and(new QFilter("pooltype", "=", "B"));
            commonFilter.or(new QFilter("id", "=", TSTPMTalentPoolConstants.DIMI_TP_ALLOCATED));
        }
        DynamicObject[] commonDys = helper.query(new QFilter[]{commonFilter});
        Set<Object> commonSet = Arrays.stream(commonDys).map(dy -> dy.get("id")).collect(Collectors.toSet());

        List<Long> list = Lists.newArrayListWithCapacity(commonSet.size());
        commonSet.forEach(obj -> list.add((Long) obj));

        // Same batching of 1000 ids per query as the two-argument overload.
        List<List<Long>> lists = ResumeDyUtil.carveUpListByStep(list, 1000);

        List<DynamicObject> result = Lists.newArrayListWithExpectedSize(list.size());
        lists.forEach(ids -> {
            QFilter resultFilter = new QFilter("id", "in", ids);
            DynamicObject[] array = helper.queryOriginalArray(selectProperties, new QFilter[]{resultFilter});
            result.addAll(Arrays.asList(array));
        });
        // Sorted ascending by createtime across all batches.
        DynamicObject[] objects = result.stream().sorted(Comparator.comparing((DynamicObject dy) -> dy.getDate("createtime"))).toArray(DynamicObject[]::new);
        return objects;
    }

    /**
     * 拼接无操作权限.提示
     *
     * @param strBuilder      StringBuilder
     * @param idList          id 集合
     * @param messageEntityList 候选人信息
     */
    private void joinNoPermissionInfo(StringBuilder strBuilder, List<Long> idList, List<TalentPoolMessageEntity> messageEntityList) {
        // The outer loop follows messageEntityList, so the names appear in that order and not in
        // idList order. The break appends each entity at most once. Example: entities A(001) and
        // B(002) with idList [2] append "B(002)、".
        for (TalentPoolMessageEntity messageEntity : messageEntityList) {
            for (Long operaDataId : idList) {
                // getCommonId must not be null, because equals is called on it.
                if (messageEntity.getCommonId().equals(operaDataId)) {
                    strBuilder.append(messageEntity.getCommonName());
                    strBuilder.append('(');
                    strBuilder.append(messageEntity.getCommonNumber());
                    strBuilder.append(')');
                    strBuilder.append('、');
                    break;
                }
            }
        }
    }

	/**
	 * Maps each given pool id to whether it is among the user's managed pools for the management
	 * item, with formId used as the page context.
	 */
	public Map<Long, Boolean> checkTalentPoolPerm(List<Long> talentPoolIdList,String formId) {
		// The map stays empty when the user manages no pools or the input list is empty, so a
		// missing key means "not checked" rather than false.
		Map<Long, Boolean> resultMap = new HashMap<>(16);
		DynamicObject[] perTalentPools = this.selectComPerTalentPool(formId, "47150e89000000ac");
		if (ObjectUtils.isNotEmpty(perTalentPools) && ObjectUtils.isNotEmpty(talentPoolIdList)) {
			List<Long> perTalentPoolIdList = Arrays.stream(perTalentPools)
					.map(dynamicObject -> dynamicObject.getLong("id"))
					.collect(Collectors.toList());
			// Duplicate input ids collapse into one key with the same value.
			for (Long talentPoolId : talentPoolIdList){
				if (perTalentPoolIdList.contains(talentPoolId)){
					resultMap.put(talentPoolId, Boolean.TRUE);
				}else{
					resultMap.put(talentPoolId, Boolean.FALSE);
				}
			}
		}
		return resultMap;
	}
}
