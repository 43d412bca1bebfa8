/*
 * Builds, saves, updates, queries and deletes advertisement application bills of entity
 * tsirm_advertbill through one shared HRBaseServiceHelper. genAdvBillByAdvertEdit turns an advert
 * into a new bill. The bill gets a code-rule number, status A, header fields taken from the
 * advert's position and channel, and one entry row copied from the advert. saveAdvBillByAdvertEdit
 * chains that build with saveAdvertBill. Callers reach a single instance through getInstance.
 */
package kd.tsc.tsirm.business.domain.advert.service;

import java.util.Locale;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

/**
 * 广告申请单数据库处理辅助类
 *
 */
public class AdvBillTplDataHelper {

    private AdvBillTplDataHelper() {

    }

    /**
     * Holder idiom: the nested class is loaded on the first getInstance call, so the instance is
     * created once and thread-safely without locking.
     */
    private static class AdvBillTplDataHelperHolder {
        private static final AdvBillTplDataHelper ADVBILLTPLDATAHELPER = new AdvBillTplDataHelper();
    }

    public static AdvBillTplDataHelper getInstance() {
        return AdvBillTplDataHelperHolder.ADVBILLTPLDATAHELPER;
    }

    /**
     * Static, so it is created when the outer class loads and is shared by every caller,
     * independent of the holder.
     */
    private static final HRBaseServiceHelper ADVBILLTPLDATAHELPER = new HRBaseServiceHelper("tsirm_advertbill");


    public DynamicObject generateEmptyAdvertBill() {
        return ADVBILLTPLDATAHELPER.generateEmptyDynamicObject();
    }

    public void saveAdvertBill(DynamicObject advertBill) {
        // A null bill is ignored, which lets saveAdvBillByAdvertEdit pass on the null that
        // genAdvBillByAdvertEdit returns for an empty advert.
        if (Objects.isNull(advertBill)){
            return;
        }
        ADVBILLTPLDATAHELPER.saveOne(advertBill);
    }

    /**
     * 更新广告申请单
     */
    public void updateBill(DynamicObject advertBill) {
        if (HRObjectUtils.isEmpty(advertBill)) {
            return;
        }
        ADVBILLTPLDATAHELPER.updateDataOne(advertBill);
    }

    /**
     * 广告修改 生成单据
     */
    public  DynamicObject genAdvBillByAdvertEdit(DynamicObject advert) {

        // An empty advert yields null rather than an empty bill.
        if (HRObjectUtils.isEmpty(advert)) {
            return null;
        }
        DynamicObject advertBill = this.generateEmptyAdvertBill();
        // The number is requested against the freshly generated empty bill, before any of its
        // fields are set.
        String number = CodeRuleServiceHelper.getNumber("tsirm_advertbill", advertBill, null);
        advertBill.set("billstatus", "A");
        advertBill.set("auditstatus", "A");
        advertBill.set("billno", number);
        String billName = String.format(Locale.ROOT ,
                ResManager.loadKDString("%s广告申请单", "AdvertTplExCommonHelper_0", "tsc-tsirm-business"), advert.getString("name"));
        advertBill.set("name", billName);
        advertBill.getDynamicObjectCollection("adminorgs");
        // 广告申请单件的归属组织: 就是创建广告任务时候的职位的归属组织
        advertBill.set("adminorg", advert.getDynamicObject("position").getDynamicObject("adminorg"));
        // 广告申请单件的发布组织: 就是创建广告任务时候的任务部门
        advertBill.set("advertbuorg", advert.getDynamicObject("position").getDynamicObject("createorg"));
        // 广告申请单件的职位: 就是创建广告任务时候的职位
        advertBill.set("position", advert.getDynamicObject("position"));
        // 广告申请单件的类型: 就是创建广告任务时候的广告渠道
        DynamicObject channel = advert.getDynamicObject("channel");
        // If the advert has no channel, or no position in the lines above, these chained
        // getDynamicObject calls throw NullPointerException.
        advertBill.set("category", channel.getString("name"));
        advertBill.set("creator", TSCRequestContext.getUserId());
        advertBill.set("modifier", TSCRequestContext.getUserId());

        DynamicObjectCollection billEntity = advertBill.getDynamicObjectCollection("entryentity");
        // Exactly one entry row is added. HRDynamicObjectUtils.copy fills it from the advert, and
        // entityname and advertid are set afterwards, so they take precedence over any copied
        // values.
        DynamicObject billEntry = billEntity.addNew();
        HRDynamicObjectUtils.copy(advert, billEntry);

        // 同时设置实体单据表头
        billEntry.set("entityname", advert.getString("name"));
        billEntry.set("advertid", advert.getLong("id"));
        // 返回结果
        return advertBill;
    }

    /**
     * 广告编辑 生成对应单据
     */
    public DynamicObject saveAdvBillByAdvertEdit(DynamicObject advert) {
        // 生成单据数据
        DynamicObject advertBill = this.genAdvBillByAdvertEdit(advert);
        // 进行保存操作
        this.saveAdvertBill(advertBill);
        //返回结果
        return advertBill;
    }

    public DynamicObject queryAdvertBillWFNodeById(Long billId) {
        // Selects only id, nownode and nownodeauditor for the given primary key.
        return ADVBILLTPLDATAHELPER.queryOne("id,nownode,nownodeauditor", billId);
    }

    public void deleteBillWhenTest(Long advertId) {
        // Deletes every bill that has an entry pointing at the advert and whose billstatus is B, D
        // or G; bills in other statuses are kept.
        QFilter of = QFilter.of("entryentity.advertid = ? and billstatus in (?, ?, ?)", advertId, "B", "D", "G");
        ADVBILLTPLDATAHELPER.deleteByFilter(of.toArray());
    }

}
