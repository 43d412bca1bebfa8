/*
 * Concrete duplicate service. Exact and fuzzy checks both build a context and a config-driven
 * handler chain, then run the chain: exact results stay in the returned context, and fuzzy results
 * are recorded as similar pairs. Sys-duplicate totals are gathered in chunks. The merge hooks
 * carry blacklist status, attachments and an op record before relations move, then update the
 * talent pool, attention, recommendation entries, merge flag and modify time.
 */
package kd.tsc.tsirm.business.domain.stdrsm.service.duplicate;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.tsc.tsirm.business.domain.rsm.common.mservice.AppFileMService;
import kd.tsc.tsirm.business.domain.stdrsm.handler.config.DuplicateConfig;
import kd.tsc.tsirm.business.domain.stdrsm.handler.duplicate.Handler;
import kd.tsc.tsirm.business.domain.stdrsm.handler.entity.Context;
import kd.tsc.tsirm.business.domain.stdrsm.helper.BlacklistDataHelper;
import kd.tsc.tsirm.business.domain.stdrsm.helper.ResumeAttentionHelper;
import kd.tsc.tsirm.business.domain.stdrsm.helper.SimilarServiceHelper;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StandardResumeDataHelper;
import kd.tsc.tsirm.business.domain.stdrsm.runnable.MultiFutureThread;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentListFunService;
import kd.tsc.tsrbd.common.enums.ResumeHisDataStatusEnum;
import kd.tsc.tsrbd.common.utils.ResumeDyUtil;
import kd.tsc.tsrbs.business.domain.commrec.service.CommrecHelper;

public class IDuplicateService extends AbstractDuplicateService {

    public IDuplicateService(String mainEntryNumber) {
        super(mainEntryNumber);
    }

    @Override
    public Context doCheckDuplicate(Map<String, DynamicObjectCollection> params, Boolean recordLogger) {
        //构造校验容器
        Context context = getDuplicateContextFactory(params);
        String entryNumber = context.getResumeMainDy().getDynamicObjectType().getName();
        // Config type "0" selects the exact-check handlers for the main record's entity type.
        DynamicObject[] configs = DuplicateConfig.getConfig(entryNumber, "0", null);
        buildHandlerChain(configs, params);
        // Handlers run in config order, and each logs only while the context's duplicate set is
        // non-empty. With recordLogger true, the loop stops at the first handler that logs. With
        // false, every later handler still runs and logs whenever the set is non-empty.
        for (Handler handler : handlers) {
            handler.doPreciseCheck(context);
            Set<Long> duplicateRsm = context.getDuplicateRsm();
            if (duplicateRsm.isEmpty()) {
                continue;
            }
            handler.logger(context, recordLogger);
            if (recordLogger) {
                break;
            }
        }
        return context;

    }

    @Override
    public void doCheckSimilar(Map<String, DynamicObjectCollection> params) {
        //构造校验容器
        Context context = getDuplicateContextFactory(params);
        String entryNumber = context.getResumeMainDy().getDynamicObjectType().getName();
        // Config type "1" selects the fuzzy handlers. All of them run, adding to the context's
        // similar ids.
        DynamicObject[] configs = DuplicateConfig.getConfig(entryNumber, "1", null);
        buildHandlerChain(configs, params);
        for (Handler handler : handlers) {
            handler.doFuzzyQuery(context);
        }
        Set<Long> similarIds = context.getSimilarIds();
        if(!similarIds.isEmpty()){
            // Similar ids are recorded against the main record's mid, not its id.
            long stdRsmId = context.getResumeMainDy().getLong("mid");
            SimilarServiceHelper.eachRecordSimilar(stdRsmId, similarIds);
        }
    }

    @Override
    public Long getSysDuplicateDys(List<Long> stdRsmIds) {
        // Ids are split into chunks of HOLD, so 25000 ids give three chunks. Each chunk's results
        // are appended before the next chunk is submitted. The return value is the sum of every
        // Long returned, not a count of entries.
        List<List<Long>> stdRsmIdList = ResumeDyUtil.carveUpListByStep(stdRsmIds, HOLD);
        MultiFutureThread<Long> thread = new MultiFutureThread<>(stdRsmIdList.size(), HOLD);
        List<Long> result = Lists.newArrayListWithExpectedSize(16);
        stdRsmIdList.forEach(list -> {
            MultiFutureThread<Long>  futureThread= thread.setCallable(() -> SimilarServiceHelper.getSysDuplicateDys(list));
            List<Long> execute = futureThread.execute();
            result.addAll(execute);
        });
        return result.stream().mapToLong(Long::longValue).sum();
    }

    @Override
    protected DynamicObject getMainDynamicObject(Map<String, DynamicObjectCollection> map) {
        // The main record is the first row under mainEntryNumber, so the map must hold that key
        // with at least one row.
        return map.get(mainEntryNumber).get(0);
    }

    @Override
    public void beforeMergeStdRsm(DynamicObject mergeFrom, DynamicObject mergeTo) {
        String mergeFromDataStatus = mergeFrom.getString("datastatus");
        String mergeToDataStatus = mergeTo.getString("datastatus");
        //两个简历一个为黑名单，则合并后的简历认为黑名单
        boolean isBlackList = ResumeDyUtil.equals(ResumeHisDataStatusEnum.BLACK_LIST.getStatus(), new String[]{mergeFromDataStatus, mergeToDataStatus});
        // Blacklist details come from the record BlacklistDataHelper returns for the two mids.
        // When it returns null, only the status changes.
        if (isBlackList) {
            //黑名单优先
            mergeTo.set("datastatus", ResumeHisDataStatusEnum.BLACK_LIST.getStatus());
            Long mergeFromId = mergeFrom.getLong("mid");
            Long mergeToId = mergeTo.getLong("mid");
            DynamicObject blackListDy = BlacklistDataHelper.loadSingle(ImmutableList.of(mergeFromId, mergeToId));
            Optional.ofNullable(blackListDy).ifPresent(dy->{
                mergeTo.set("blareason", dy.get("blareason"));
                mergeTo.set("blatime", dy.get("createtime"));
                mergeTo.set("addsource", dy.get("addsource"));
            });


        }

        // Attachments are merged before the merge op record is written.
        AppFileMService.mergeCandidate(mergeTo.getLong("id"), mergeFrom.getLong("id"));

        // 记录合并操作
        rsmOpRecordService.mergeCandidatesOR(mergeFrom, mergeTo);
    }

    @Override
    public void afterMergeStdRsm(DynamicObject mergeFrom, DynamicObject mergeTo) {
        //人才库相关处理
        TalentListFunService.updateReserveRecord(mergeFrom, mergeTo);
        //我的关注处理
        ResumeAttentionHelper.updateMyAttention(mergeFrom, mergeTo);

        //外部推荐的处理
        CommrecHelper.updateCommsrcentry(mergeFrom,mergeTo);

        // 更新合并标记及修改时间
        List<Long> stdRsmIds = new ArrayList<>(1);
        // Only the target resume is marked merged and has its modify time refreshed; mergeFrom is
        // untouched here.
        stdRsmIds.add(mergeTo.getLong("id"));
        StandardResumeDataHelper.updateStdRsmMerge(stdRsmIds);
        StandardResumeDataHelper.updateModifyTime(stdRsmIds);
    }
}
