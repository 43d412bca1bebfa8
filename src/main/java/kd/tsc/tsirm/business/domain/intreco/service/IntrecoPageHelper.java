/*
 * Shared constants and static view helpers for internal-recommendation pages. They update control
 * styles, read the page status, take an edit lock, toggle controls from a model field, serialize
 * objects into the page cache, build a work-address filter and produce localized reward text. Each
 * helper acts only on the view, cache or record passed in and keeps no state of its own.
 */
package kd.tsc.tsirm.business.domain.intreco.service;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.operate.MutexHelper;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 内推静态字段
 *
 */
public final class IntrecoPageHelper {

    //--------cache----------
    public static final String CACHE_RECOMMEND_ID = "cache_recommend_page_id";
    public static final String CACHE_ANALYSIS_RESULT = "mark_analysis_result";
    //------key field--------
    public static final String MODULE = IntrecoPageHelper.class.getName();
    /**
     * Regex that matches any single character whose code is above 0xFF, such as a CJK character.
     */
    public static final String HZ_REGIX = "[^\\x00-\\xff]";


    /**
     * 左侧工作图标
     */
    public static final String ICON_POSITION = "icon_position_";


    private IntrecoPageHelper() {
    }

    /**
     * 更新 自定义标签样式
     *
     * @param cStyles
     * @param controlIds
     */
    public static void asyncUpdateCustomStyle(IFormView formView, String cStyles, String... controlIds) {
        // One metadata map is reused for every control, so all listed controls get the same
        // cstyles value; with no ids, nothing is updated.
        Map<String, Object> ctrl = new HashMap<>(16);
        ctrl.put("cstyles", cStyles);
        for (String controlId : controlIds) {
            formView.updateControlMetadata(controlId, ctrl);
        }
    }


    /**
     * 获取视图Pading状态
     */
    public static OperationStatus getPageStatus(IFormView formView) {
        FormShowParameter formShowParameter = formView.getFormShowParameter();
        return formShowParameter.getStatus();
    }

    public static String getFileNameByPath(String path) {
        if (HRStringUtils.isEmpty(path)) {
            return "";
        }
        // Takes the text after the last slash: "a/b/c.txt" gives "c.txt". A path without a slash
        // is returned whole because pos becomes 0, and "a/b/" gives an empty string.
        int pos = path.lastIndexOf('/') + 1;
        if (pos >= path.length()) {
            return "";
        }
        String fileName = path.substring(pos);
        return fileName;
    }

    /**
     * 记录文件的keyValue Object
     *
     * @param dynamicObject 对象
     * @param cacheId       缓存id
     * @param pageCache     页面缓存
     */
    public static <T> void setObjData2Cache(T dynamicObject, String cacheId, IPageCache pageCache) {
        // Base64 serialization lets a serializable object be stored as a cache string;
        // getPageCache reverses it.
        String cacheString = SerializationUtils.serializeToBase64(dynamicObject);
        pageCache.put(cacheId, cacheString);
    }

    /**
     * 转换json为对象缓存
     */
    public static <T> T getPageCache(String cacheId, IPageCache pageCache) {
        String cacheString = pageCache.get(cacheId);
        if (HRStringUtils.isEmpty(cacheString)) {
            return null;
        }
        // Unchecked cast: the caller's T must match the type stored under cacheId, or a
        // ClassCastException appears where the result is used; a missing or empty entry returns
        // null.
        return (T) SerializationUtils.deSerializeFromBase64(cacheString);
    }

    /**
     * 获取视图锁
     *
     * @param formView 父视图
     * @param opNumber 操作标识
     * @return 获取锁是否成功
     * @Desc 被其他用户锁了以后就会报错...
     */
    public static boolean isTakeViewLock(IFormView formView, String opNumber) {
        // The view must have been opened with a BillShowParameter, because the lock is keyed by
        // the entity id and the bill's primary key.
        BillShowParameter parameter =
                (BillShowParameter) formView.getFormShowParameter();
        StringBuilder errMsg = new StringBuilder();
        boolean isLock =
                MutexHelper.require(formView, formView.getEntityId(),
                        parameter.getPkId(), opNumber, true, errMsg);

        // On failure, the reason collected in errMsg is shown as a tip and false is returned.
        if (!isLock) {
            formView.showTipNotification(errMsg.toString());
        }
        return isLock;
    }

    /**
     * 根据model 某个对象显示个表达式, 当前用于概览面板
     *
     * @param view
     * @param booleanEle 判断标识
     * @param pageEle    页面表达式,可多个
     */
    public static void isShowElement(
            IFormView view, String booleanEle, String... pageEle) {
        DynamicObject dataEntity = view.getModel().getDataEntity();
        // Boolean true or a number above zero shows the elements, while false, zero or a negative
        // number hides them; null or any other type leaves visibility unchanged.
        Object isShow = dataEntity.get(booleanEle);
        if (isShow instanceof Boolean) {
            Boolean flag = (Boolean) isShow;
            if (flag) {
                view.setVisible(Boolean.TRUE, pageEle);
            } else {
                view.setVisible(Boolean.FALSE, pageEle);
            }
        } else if (isShow instanceof Long) {
            long flag = (Long) isShow;
            if (flag > 0L) {
                view.setVisible(Boolean.TRUE, pageEle);
            } else {
                view.setVisible(Boolean.FALSE, pageEle);
            }
        } else if (isShow instanceof Integer) {
            int flag = (Integer) isShow;
            if (flag > 0) {
                view.setVisible(Boolean.TRUE, pageEle);
            } else {
                view.setVisible(Boolean.FALSE, pageEle);
            }
        } else if (isShow instanceof BigDecimal) {
            BigDecimal flag = (BigDecimal) isShow;
            if (flag.compareTo(BigDecimal.ZERO) > 0) {
                view.setVisible(Boolean.TRUE, pageEle);
            } else {
                view.setVisible(Boolean.FALSE, pageEle);
            }
        }
    }

    /**
     * 查询职位基础资料中间表中亦存的职位
     * 先调用基础资料获取id集合 再去过滤
     *
     * @param qFilter 原始条件
     */
    public static QFilter getFilterByWorkAddr(QFilter qFilter, String fieldName) {
        // The original comparison and value are applied to fieldName of tsrbd_workaddr, and the
        // matching ids then filter on workaddr.fbasedataid; no match gives an in-filter on an
        // empty list.
        QFilter newFilter = new QFilter(fieldName, qFilter.getCP(), qFilter.getValue());
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsrbd_workaddr");
        DynamicObject[] workAddrs = serviceHelper.query("id", newFilter.toArray());
        List<Long> workAddrIdList = Arrays.stream(workAddrs).map(wa -> wa.getLong("id"))
                .collect(Collectors.toList());
        return new QFilter("workaddr.fbasedataid", "in", workAddrIdList);
    }

    public static String getRewardTpl(DynamicObject advertDetail) {
        String sign = advertDetail.getString("rewardcurrency.sign");
        // Returns a format template with one %s slot for the amount: with currency sign "$" it is
        // the label followed by "$%s", and without a sign it is the label followed by "%s".
        String text = sign == null ? "%s" : sign + "%s";
        return ResManager.loadKDString("悬赏", MODULE + "_0", "tsc-tsirm-business", new Object[0]) + text;
    }

    public static String getRewardPointTpl(DynamicObject advertDetail) {
        // The reward point is appended directly after the label, e.g. 200 gives the label followed
        // by 200.
        long rewardPoint = advertDetail.getLong("rewardpoint");
        return ResManager.loadKDString("积分", MODULE + "_2", "tsc-tsirm-business", new Object[0]) + rewardPoint;
    }

    public static String getSomeNum() {
        return ResManager.loadKDString("若干", MODULE + "_1", "tsc-tsirm-business", new Object[0]);
    }
}
