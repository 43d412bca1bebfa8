/*
 * Builds the launch parameters for the available-interview-time form and serves that form's custom
 * control. It turns an interviewer's stored available and unavailable time rows into a JSON tree,
 * and turns the JSON the control sends back into entry rows that are then saved.
 * getSetInterviewTimePage writes interviewId, pageState, sourceFormId, appFileId and page_caption
 * into custom parameters, and the later methods read those parameters back from the view, so they
 * must be set before the form loads. Rendering runs getJsonDataByReqParam, which parses the
 * request, loads rows, clips past time, folds interview tasks into unavailable time and, in view
 * status, subtracts busy time from available time. Saving runs setJsonValueToObj, which either
 * seeds a default two-week schedule or replaces the edited days, then saves and closes the view.
 */
package kd.tsc.tsirm.business.domain.intv.service.calendar;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.temporal.WeekFields;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.util.Tuple2;
import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.intv.service.IntvTaskHelper;
import kd.tsc.tsirm.common.entity.intv.ableintvtime.TimePeriod;
import kd.tsc.tsirm.common.entity.intv.calendar.AbleInterviewTimeBean;
import kd.tsc.tsirm.common.entity.intv.calendar.AbleInterviewTimePeriod;
import kd.tsc.tsirm.common.entity.intv.calendar.AbleInterviewTimeRootBean;
import kd.tsc.tsirm.common.entity.intv.calendar.SetAbleInterviewTimeReqParam;
import kd.tsc.tsirm.common.enums.intv.InterviewTimeEntranceEnum;
import kd.tsc.tsirm.common.util.TimePeriodCalcUtils;
import kd.tsc.tsrbd.common.enums.InterviewTimeWayEnum;
import kd.tsc.tsrbd.common.utils.DateUtils;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

import org.apache.commons.collections.CollectionUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 可面试时间插件帮助类
 */
public class SetAbleInterviewTimeFormHelper {
    /**
     * Shared instance for the instance-level lookups getInterviewTimeMainData and getDateNoTime;
     * the other helper calls in this class go through static methods.
     */
    private static final SetAbleInterviewTimeHelper HELPER = new SetAbleInterviewTimeHelper();

    /**
     * Opens the page with no close callback; the four-argument overload further down uses the
     * current user instead of an explicit interviewer.
     */
    public static void openSetInterviewTimePage(IFormView view, String formId, InterviewTimeWayEnum viewState, Long interviewId, Long candidateId) {
        openSetInterviewTimePage(view, formId, viewState, interviewId, candidateId, null);
    }

    /**
     * Builds the show parameter and shows it from the given view, so the form opens as a non-modal
     * window over that view.
     */
    public static void openSetInterviewTimePage(IFormView view, String formId, InterviewTimeWayEnum interviewTimeWay, Long interviewId, Long candidateId, CloseCallBack closeCallBack) {
        BaseShowParameter formShowParameter = getSetInterviewTimePage(formId, interviewTimeWay, interviewId, candidateId, closeCallBack);
        view.showForm(formShowParameter);
    }


    /**
     * 构造可面试时间页面的打开参数：
     * 主页打开、候选人通过筛选后打开为编辑状态，其余为查看状态
     *
     * @param formId            form id
     * @param interviewTimeWay  打开的方式类型
     * @param interviewId       interviewId
     * @param candidateId       candidate Id
     * @param closeCallBack     关闭回调
     * @return 返回参数
     */
    public static BaseShowParameter getSetInterviewTimePage(String formId, InterviewTimeWayEnum interviewTimeWay,
                                                            Long interviewId, Long candidateId, CloseCallBack closeCallBack) {
        // The pkId, status and custom parameters set below are what hideBtn, setShowWeekTipValue,
        // getOpenPageParamToCache and setTitle read back once the form is open.
        BaseShowParameter formShowParameter = new BaseShowParameter();

        formShowParameter.setFormId(formId);
        // 非模态窗口展示
        formShowParameter.getOpenStyle().setShowType(ShowType.NonModal);
        // 传递其他参数
        // 面试官ID
        formShowParameter.setCustomParam("interviewId", interviewId);
        // 打开页面的状态标识
        formShowParameter.setCustomParam("pageState", interviewTimeWay.getPageStatus());
        // 打开页面的来源
        String entrance;
        // Only the ENTRANCE_SELECTED way is marked as source B; every other way, including the
        // homepage way and the view ways, is source A. setShowWeekTipValue considers the weekly
        // tip only for source B.
        if (interviewTimeWay == InterviewTimeWayEnum.ENTRANCE_SELECTED) {
            entrance = "B";
        } else {
            entrance = "A";
        }
        formShowParameter.setCustomParam("sourceFormId", entrance);
        // 候选人ID
        formShowParameter.setCustomParam("appFileId", Lists.newArrayList(candidateId));

        // The homepage and selected ways open in EDIT status with a fixed title. Any other way
        // opens in VIEW status with the interviewer's name in the title, and hideBtn and
        // getOpenPageParamToCache both branch on that VIEW status.
        String title;
        if (interviewTimeWay == InterviewTimeWayEnum.ENTRANCE_HOMPAGE) {
            // 标题名称
            title = ResManager.loadKDString("请设置您的可面试时间", "SetAbleInterviewTimeFormHelper_0", "tsc-tsirm-business");
            // 主页初始化打开,可以编辑
            formShowParameter.setStatus(OperationStatus.EDIT);
        } else if (interviewTimeWay == InterviewTimeWayEnum.ENTRANCE_SELECTED) {
            // 候选人通过筛选后打开,可以编辑
            title = ResManager.loadKDString("候选人已通过筛选，请设置您的可面试时间", "SetAbleInterviewTimeFormHelper_1", "tsc-tsirm-business");
            formShowParameter.setStatus(OperationStatus.EDIT);
        } else {
            // 获取面试官信息
            Map<String, Object> userInfoByID = UserServiceHelper.getUserInfoByID(interviewId);
            // Falls back to an empty name when the user info has no name key, which gives a title
            // with empty brackets.
            Object name = userInfoByID.getOrDefault("name", "");
            // 标题名称
            title = String.format(Locale.ROOT, ResManager.loadKDString("面试官【%s】可面试时间", "SetAbleInterviewTimeFormHelper_2", "tsc-tsirm-business"), name);
            formShowParameter.setStatus(OperationStatus.VIEW);
        }
        // setTitle copies this parameter into the form caption before the form opens.
        formShowParameter.setCustomParam("page_caption", title);
        // 基础 pkId
        long basePkId = SetAbleInterviewTimeHelper.getAbleInterviewTimePagePkId(interviewId);
        // Uses the same getAbleInterviewTimePagePkId call that isShowInterviewTimePage makes when
        // no main data exists, so the page opens on that interviewer's main record.
        formShowParameter.setPkId(basePkId);
        // The callback is attached only when one is given; the overload without a callback passes
        // null here.
        if (!HRObjectUtils.isEmpty(closeCallBack)) {
            formShowParameter.setCloseCallBack(closeCallBack);
        }
        return formShowParameter;
    }


    /**
     * 以当前用户作为面试官打开可面试时间页面
     * @param view view
     * @param formId form id
     * @param viewState 查看状态
     * @param closeCallBack 回调
     */
    public static void openSetInterviewTimePage(IFormView view, String formId, InterviewTimeWayEnum viewState,  CloseCallBack closeCallBack) {
        // Takes the logged-in user as the interviewer and passes no candidate.
        openSetInterviewTimePage(view, formId, viewState, TSCRequestContext.getUserId(), null, closeCallBack);
    }

    /**
     * 根据面试官面试信息，判断提示结束时间是否在当前时间之前
     *
     * @param interviewId 面试官信息
     * @return true 表示需要提示，false 表示不需要提示
     */
    public static boolean isShowInterviewTimePage(Long interviewId) {
        // A missing main record counts as due: getAbleInterviewTimePagePkId is called for its side
        // effect of adding blank data, and true is returned. Otherwise the tip is due once
        // tipendtime has passed; after a save that set tipendtime seven days ahead, this returns
        // false until those seven days are over.
        DynamicObject interviewTimeMainData = HELPER.getInterviewTimeMainData(interviewId);
        if (HRObjectUtils.isEmpty(interviewTimeMainData)) {
            // 需要新增空白数据
            SetAbleInterviewTimeHelper.getAbleInterviewTimePagePkId(interviewId);
            return true;
        }
        Date date = interviewTimeMainData.getDate("tipendtime");
        LocalDateTime tipDate = DateUtils.getLocalDateTimeByDate(date);

        return tipDate.isBefore(LocalDateTime.now());
    }


    /**
     * 待打开的界面上传递的参数转存入页面缓存中
     *
     * @param view 视图对象
     */
    public void saveOpenParamToCache(IFormView view) {
        // Copies interviewId and pageState into the page cache as strings; an absent parameter is
        // stored as the text "null" because String.valueOf is used.
        FormShowParameter formShowParameter = view.getFormShowParameter();
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        Object interviewId = customParams.get("interviewId");
        Object pageState = customParams.get("pageState");
        IPageCache pageCache = view.getPageCache();
        pageCache.put("interviewId", String.valueOf(interviewId));
        pageCache.put("pageState", String.valueOf(pageState));
    }


    /**
     * 隐藏按钮
     *
     * @param view 待处理视图
     */
    public void hideBtn(IFormView view) {
        FormShowParameter formShowParameter = view.getFormShowParameter();
        // Three layouts. pageState A in VIEW shows only close. Any other VIEW shows
        // arrange-interview and hides cancel and confirm. Any edit status shows cancel and confirm
        // and hides arrange-interview. The source-A test has to run before the plain VIEW test, or
        // source A would get the arrange button.
        OperationStatus status = formShowParameter.getStatus();
        Object pageState = formShowParameter.getCustomParams().get("pageState");
        // 从A打开且为查看状态时，只显示关闭按钮
        if (InterviewTimeEntranceEnum.ENTRANCE_A.getName().equals(String.valueOf(pageState)) &&
                formShowParameter.getStatus() == OperationStatus.VIEW) {
            view.setVisible(Boolean.TRUE, "closeap");
            view.setVisible(Boolean.FALSE, "confirmap");
            view.setVisible(Boolean.FALSE, "arrangeintvap");
        } else if (status == OperationStatus.VIEW) {
            view.setVisible(Boolean.FALSE, "cancelap");
            view.setVisible(Boolean.FALSE, "confirmap");
            view.setVisible(Boolean.TRUE, "arrangeintvap");
        } else {
            view.setVisible(Boolean.TRUE, "cancelap");
            view.setVisible(Boolean.TRUE, "confirmap");
            view.setVisible(Boolean.FALSE, "arrangeintvap");
        }
    }

    /**
     * 获取页面打开参数
     *
     * @param view 视图对象
     * @return 面试官ID与页面状态
     */
    public Tuple2<Long, String> getOpenPageParamToCache(IFormView view) {
        // Reads the form's custom parameters rather than the page cache. interviewId must be
        // present and numeric, since Long.parseLong throws NumberFormatException on the text
        // "null".
        Map<String, Object> customParams = view.getFormShowParameter().getCustomParams();
        Object o1 = customParams.get("interviewId");
        Long interviewId = Long.parseLong(String.valueOf(o1));
        String pageState;
        // In VIEW status the state is reported as ENTRANCE_C whatever pageState was passed; only
        // edit status passes the original pageState through.
        if (view.getFormShowParameter().getStatus().equals(OperationStatus.VIEW)){
            pageState = InterviewTimeEntranceEnum.ENTRANCE_C.getName();
        }else {
            Object obj = customParams.get("pageState");
            pageState = String.valueOf(obj);
        }

        return new Tuple2(interviewId, pageState);
    }

    /**
     * @param view  视图对象
     * @param param param
     * @return 可面试时间JSON结构体
     */
    public String getAbleInterviewTimeJson(IFormView view, SetAbleInterviewTimeReqParam param) {
        AbleInterviewTimeRootBean rootBean = new AbleInterviewTimeRootBean();
        // 设置标记：表示是否展示下一周可面试时间提醒
        setShowWeekTipValue(view, rootBean);
        // 默认不选择
        rootBean.setSelected(Boolean.FALSE);

        // 写入页面状态标识
        Tuple2<Long, String> paramToCache = getOpenPageParamToCache(view);
        // Uses the state from getOpenPageParamToCache, so a VIEW page sends ENTRANCE_C here even
        // when it was opened with another pageState.
        rootBean.setPageState(paramToCache.t2);

        DynamicObject mainData = SetAbleInterviewTimeHelper.getInterviewTimeMainData(param);
        Date date = mainData.getDate("tipendtime");
        LocalDateTime tipDate = DateUtils.getLocalDateTimeByDate(date);
        // noPromptTipFlag is true once tipendtime is in the past, the same test that
        // isShowInterviewTimePage applies to an existing record.
        rootBean.setNoPromptTipFlag(tipDate.isBefore(LocalDateTime.now()));

        rootBean.setPkId(mainData.getLong("id"));

        // Available and unavailable rows are each grouped into per-day beans. An empty array
        // yields an empty list, so both lists are set on rootBean either way.
        DynamicObject[] ableInterviewTime = SetAbleInterviewTimeHelper.getInterviewerAbleTimeOriginArray(param);
        DynamicObject[] unAbleInterviewTime = SetAbleInterviewTimeHelper.getInterviewerUnAbleTimeOriginArray(param);
        List<AbleInterviewTimeBean> oneInterviewerData;
        if (HRArrayUtils.isEmpty(ableInterviewTime)) {
            oneInterviewerData = Lists.newArrayList();
        } else {
            // 填充可面试时间
            oneInterviewerData = getAbleInterviewTimeBeans(ableInterviewTime);
        }
        List<AbleInterviewTimeBean> oneUnInterviewerData;
        if (HRArrayUtils.isEmpty(unAbleInterviewTime)) {
            oneUnInterviewerData = Lists.newArrayList();
        } else {
            // 填充不可面试时间
            oneUnInterviewerData = getUnAbleInterviewTimeBeans(unAbleInterviewTime);
        }
        // The range comes from param, but the result is a new object, so the four-hour widening in
        // getInterviewTaskTimePeriod changes this object and leaves param untouched.
        SetAbleInterviewTimeReqParam taskParam = getSetAbleInterviewTimeReqParam(oneInterviewerData, getOpenPageParamToCache(view), param);

        // Changes both lists in place. Task times are added to the unavailable days, and in VIEW
        // status each available day is reduced by the busy time before serialising.
        mergeAndSubtractData(oneInterviewerData, taskParam, oneUnInterviewerData,view);

        rootBean.setAbleInterviewTime(oneInterviewerData);
        rootBean.setUnableInterviewTime(oneUnInterviewerData);
        // A serialisation failure is logged and rethrown as KDException with an empty code, so the
        // caller gets no JSON.
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            String jsonStr = objectMapper.writeValueAsString(rootBean);
            return jsonStr;
        } catch (IOException e) {
            log.error("set interview time json parse error ", e);
            throw new KDException(e, new ErrorCode("", e.getMessage()));
        }
    }

    /**
     * 设置标记：表示是否展示下一周可面试时间提醒
     * @param view 视图对象
     * @param rootBean 实体对象
     */
    private void setShowWeekTipValue(IFormView view, AbleInterviewTimeRootBean rootBean) {
        FormShowParameter formShowParameter = view.getFormShowParameter();
        Map<String, Object> customParams = formShowParameter.getCustomParams();

        // Tip is considered only for source B, which getSetInterviewTimePage sets for the
        // ENTRANCE_SELECTED way.
        Object sourceFromIdObj = customParams.get("sourceFormId");
        String srcFormId = String.valueOf(sourceFromIdObj);
        if (!HRStringUtils.equals(srcFormId, "B")) {
            // 非候选人通过筛选入口打开时，不显示
            rootBean.setIsShowWeekTip(Boolean.FALSE);
        } else {
            Object pageState = customParams.get("pageState");
            String viewState = String.valueOf(pageState);
            // isLock already requires pageState A, so the test below is true exactly when
            // pageState is A and the tip is due. For example, pageState C gives FALSE even when
            // the tip is due.
            boolean isLock = InterviewTimeEntranceEnum.ENTRANCE_A.getName().equals(String.valueOf(pageState)) &&
                    view.getFormShowParameter().getStatus() == OperationStatus.VIEW;

            // 获取面试官ID
            Object interviewIdObj = customParams.get("interviewId");
            // Throws NumberFormatException when interviewId is missing, and the
            // isShowInterviewTimePage call can add a blank main record as a side effect.
            long interviewId = Long.parseLong(String.valueOf(interviewIdObj));
            boolean isShowWeekTip = isShowInterviewTimePage(interviewId);

            if ((isLock || InterviewTimeEntranceEnum.ENTRANCE_A.getName().equals(viewState)) && isShowWeekTip) {
                rootBean.setIsShowWeekTip(Boolean.TRUE);
            } else {
                rootBean.setIsShowWeekTip(Boolean.FALSE);
            }
        }
    }

    /**
     * 将json -> 实体 -> 动态对象
     *
     * @param jsonStr    jsonStr
     * @param dataEntity 动态对象
     * @param view 视图对象
     */
    public void setJsonValueToObj(String jsonStr, DynamicObject dataEntity, IFormView view) {

        AbleInterviewTimeRootBean cast;
        try {
            // Jackson parses the whole control payload. A parse failure becomes a KDBizException
            // with code 500 and a localized message, and nothing is saved.
            ObjectMapper objectMapper = new ObjectMapper();
            cast = objectMapper.readValue(jsonStr, AbleInterviewTimeRootBean.class);
        } catch (IOException e) {
            log.error("parse AbleInterviewTimeRootBean json error ", e);
            throw new KDBizException(e, new ErrorCode("500", ResManager.loadKDString("设置可面试时间自定义控件Json解析异常，请检查", "SetAbleInterviewTimeFormHelper_3", "tsc-tsirm-business")));
        }

        if (Objects.isNull(cast)) {
            return;
        }
        // With no request param, the range runs from the earliest to the latest start time among
        // the submitted periods; only the interviewer id of this object is used below.
        SetAbleInterviewTimeReqParam taskParam = getSetAbleInterviewTimeReqParam(cast.getAbleInterviewTime(), getOpenPageParamToCache(view), null);

        // 不再提示时，提示截止时间设为7天后
        Boolean noPromptTipFlag = cast.getNoPromptTipFlag();
        // Unboxed, so the payload must carry noPromptTipFlag. When it is true, tipendtime moves to
        // seven days from now, and isShowInterviewTimePage reports no tip until that time has
        // passed.
        if (noPromptTipFlag) {
            dataEntity.set("tipendtime", DateUtils.afterNowDate(7));
        }

        // Also unboxed. When selected is false the user saved without picking times, and only an
        // interviewer with no near-week data gets the two-week default. When selected is true,
        // exactly the days present in the payload are rewritten.
        if (!cast.getSelected()) {
            // 1.查询数据库中是否有数据，如果有则不做任何改变
            boolean hasSet = SetAbleInterviewTimeHelper.nearWeekHasSet(taskParam.getInterviewerId());
            if (!hasSet) {
                // 2.如果没有，则设置本周一至下周日的时间为默认
                nearTwoWeekTimeSet(dataEntity);
            }
        } else {
            // Days named in the payload are cleared before their rows are re-added from it, so a
            // day sent with no usable periods ends up with no rows.
            DynamicObjectCollection entryCol = dataEntity.getDynamicObjectCollection("tsirm_canintventry");
            List<AbleInterviewTimeBean> ableInterviewTime = cast.getAbleInterviewTime();
            // 保存前数据前清空数据
            preSaveCleanDate(dataEntity, ableInterviewTime);
            setJsonToDynamicObject(entryCol, ableInterviewTime);
        }

        // 执行保存操作
        SetAbleInterviewTimeHelper.save(dataEntity);
        // Runs after the save in both branches; the parent receives "success" and the view is
        // closed.
        view.returnDataToParent("success");
        view.close();
    }

    /**
     * 将json格式化数据写入动态对象中
     *
     * @param entryCol           可面试时间分录
     * @param ableInterviewTime  可面试时间（json）
     */
    private void setJsonToDynamicObject(DynamicObjectCollection entryCol, List<AbleInterviewTimeBean> ableInterviewTime) {
        //按日期找到对应的时间数据
        for (AbleInterviewTimeBean timeBean : ableInterviewTime) {
            // Each period that survives clipping becomes one entry row. indexdate comes from the
            // day's interviewDate through getDateNoTime, and starttime and endtime come from the
            // clipped period.
            Date interviewDate = timeBean.getInterviewDate();
            List<AbleInterviewTimePeriod> periodList = timeBean.getPeriodList();
            // 一天多个时间段
            for (AbleInterviewTimePeriod oneDayTimeBean : periodList) {
                // 保存前，需要套上8点和22点的时间轴
                Tuple2<LocalDateTime, LocalDateTime> onePeriod = getOnePeriod(oneDayTimeBean);
                // Null periods, and periods with nothing left inside the 8:00 to 22:00 window,
                // produce no row.
                if (onePeriod == null) {
                    continue;
                }
                DynamicObject object = entryCol.addNew();
                object.set("indexdate", HELPER.getDateNoTime(DateUtils.getLocalDateTimeByDate(interviewDate)));
                object.set("starttime", DateUtils.getDateByLocalDateTime(onePeriod.t1));
                object.set("endtime", DateUtils.getDateByLocalDateTime(onePeriod.t2));
            }
        }
    }

    /**
     * 获取到一个时间间隔
     * @param oneDayTimeBean 时间间隔bean
     * @return 开始时间到结束时间的 元组对象
     */
    @Nullable
    private Tuple2<LocalDateTime, LocalDateTime> getOnePeriod(AbleInterviewTimePeriod oneDayTimeBean) {
        if (Objects.isNull(oneDayTimeBean)) {
            return null;
        }
        Date startTime = oneDayTimeBean.getStartTime();
        Date endTime = oneDayTimeBean.getEndTime();
        LocalDateTime startDate = DateUtils.getLocalDateTimeByDate(startTime);
        LocalDateTime endDate = DateUtils.getLocalDateTimeByDate(endTime);

        // 根据开始时间获取到8点的时间
        LocalDateTime eightPoint = getIntegralPoint(startDate, SetAbleInterviewTimeHelper.INT_EIGHT);
        // 根据开始时间获取到22点的时间
        LocalDateTime twentyTowPoint = getIntegralPoint(startDate, INT_TWENTY_TWO);

        // Clamps to 8:00 to 22:00 on the start's own day. For example, 07:30 to 09:00 becomes
        // 08:00 to 09:00, and 21:00 to 23:30 becomes 21:00 to 22:00. 22:30 to 23:00 and 06:00 to
        // 07:00 miss the window and return null, as does a period whose ends become equal. An end
        // on a later day is cut to 22:00 of the start day.
        if (startDate.isBefore(eightPoint)){
            startDate = eightPoint;
        }
        if (endDate.isAfter(twentyTowPoint)){
            endDate = twentyTowPoint;
        }
        // 超出时间轴时，忽略此段时间
        if (startDate.isAfter(twentyTowPoint) || endDate.isBefore(eightPoint) || Objects.equals(startDate, endDate)){
            return null;
        }
        return new Tuple2<>(startDate, endDate);
    }

    /**
     * Keeps the date and sets the time to the given hour sharp; 14:37:12.5 with 22 gives 22:00:00
     * on the same day. An hour outside 0 to 23 makes withHour throw DateTimeException.
     */
    public static LocalDateTime getIntegralPoint(LocalDateTime localDateTime, int integral) {
        return localDateTime.withHour(integral).withMinute(0).withSecond(0).withNano(0);
    }

    /**
     * 自定义控件可面试时间值合并处理
     * @param oneInterviewerData 可面试时间集合
     * @param param 任务参数
     * @param oneUnInterviewerData 不可面试时间集合
     * @param view 视图
     */
    public static void mergeAndSubtractData(List<AbleInterviewTimeBean> oneInterviewerData, SetAbleInterviewTimeReqParam param,
                                            List<AbleInterviewTimeBean> oneUnInterviewerData, IFormView view) {
        // 面试任务时间
        List<TimePeriod> interviewTaskTime = getInterviewTaskTimePeriod(param);

        // 面试任务时间并入不可面试时间
        processUnAbleInterviewTime(oneUnInterviewerData, interviewTaskTime);

        // Task times are folded into the unavailable days in every status. Only VIEW status goes
        // on to subtract busy time from the available days, so an editing user still sees the
        // stored available periods unchanged.
        if (view.getFormShowParameter().getStatus() != OperationStatus.VIEW) {
            return;
        }
        // 获取到本面试官下的不可面试时间集合
        List<TimePeriod> unAbleInterviewTimePeriod = getUnAbleInterviewTimePeriod(param);
        // 合并面试任务时间与不可面试时间
        List<TimePeriod> unionUnTimePeriod = TimePeriodCalcUtils.unionTimePeriod(interviewTaskTime, unAbleInterviewTimePeriod);
        // getUnAbleInterviewTimePeriod received param after getInterviewTaskTimePeriod wrote the
        // widened range into it. For each day, null periods are dropped, the day's periods are
        // unioned, and the union of task and unavailable time is subtracted from them.
        for (AbleInterviewTimeBean oneInterviewerDatum : oneInterviewerData) {
                List<AbleInterviewTimePeriod> periodList = oneInterviewerDatum.getPeriodList();

                List<TimePeriod> timePeriods = convertTimePeriodList(periodList);

                List<TimePeriod> timePeriodsFilterNull = timePeriods.stream()
                        .filter(time -> !HRObjectUtils.isEmpty(time))
                        .collect(Collectors.toList());
                List<TimePeriod> timePeriodsFilterNullUnion = TimePeriodCalcUtils.unionTimePeriod(timePeriodsFilterNull);

                List<TimePeriod> unionUnTimePeriodFilterNull = unionUnTimePeriod.stream()
                        .filter(time -> !HRObjectUtils.isEmpty(time))
                        .collect(Collectors.toList());

            // 两集合相减获取到目标集合
                List<TimePeriod> mergeTime = TimePeriodCalcUtils.getTimePeriodListSubtract(timePeriodsFilterNullUnion, unionUnTimePeriodFilterNull);
                // 重新放入模型中
                List<AbleInterviewTimePeriod> ableInterviewTimePeriods = convertInterviewTimePeriodList(mergeTime);
                // The day's periods are replaced in place, so the caller's list now holds the
                // reduced periods.
                oneInterviewerDatum.setPeriodList(ableInterviewTimePeriods);
        }
    }

    /**
     * 将面试任务时间按日期并入不可面试时间
     * @param oneUnInterviewerData 不可面试时间集合
     * @param interviewTaskTime 面试任务时间集合
     */
    private static void processUnAbleInterviewTime(List<AbleInterviewTimeBean> oneUnInterviewerData, List<TimePeriod> interviewTaskTime) {
        // 面试任务时间按日期分组
        Map<LocalDate, List<TimePeriod>> taskMapUnAbleTime = interviewTaskTime.stream()
                .collect(Collectors.groupingBy(time -> DateUtils.getLocalDateTimeByDate(time.getStartTime()).toLocalDate()));
        // Nothing happens without task times. Tasks are filed under the calendar date of their
        // start, so a task crossing midnight counts only on its start day. Unavailable beans are
        // indexed by date, and Collectors.toMap throws IllegalStateException if two of them fall
        // on the same date.
        if (CollectionUtils.isNotEmpty(interviewTaskTime)) {
            Map<LocalDate, AbleInterviewTimeBean> unAbleTime = oneUnInterviewerData.stream()
                    .collect(Collectors.toMap(time -> DateUtils.getLocalDateTimeByDate(time.getInterviewDate()).toLocalDate(),
                            time -> time));
            taskMapUnAbleTime.forEach((key, val) -> {
                // 面试任务时间 转换为 时间段
                List<AbleInterviewTimePeriod> unAbleTimePeriodList = convertInterviewTimePeriodList(val);
                AbleInterviewTimeBean ableInterviewTimeBean = unAbleTime.get(key);
                // A day with tasks but no unavailable bean gets a new bean dated at midnight and
                // added to the caller's list. An existing bean has the task periods appended to
                // its own list.
                if (Objects.isNull(ableInterviewTimeBean)) {
                    // 当天没有不可面试时间时新建
                    Date dateByLocalDateTime = DateUtils.getDateByLocalDateTime(LocalDateTime.of(key, LocalTime.of(0, 0)));
                    AbleInterviewTimeBean unAbleInterviewTimeBean = new AbleInterviewTimeBean();
                    unAbleInterviewTimeBean.setInterviewDate(dateByLocalDateTime);
                    unAbleInterviewTimeBean.setPeriodList(unAbleTimePeriodList);
                    oneUnInterviewerData.add(unAbleInterviewTimeBean);
                } else {
                    List<AbleInterviewTimePeriod> periodList = ableInterviewTimeBean.getPeriodList();
                    periodList.addAll(unAbleTimePeriodList);
                }
            });
        }
    }

    /**
     * 手动构建 SetAbleInterviewTimeReqParam 对象
     * @param oneInterviewerData 面试官自定义控件可面试时间集合
     * @param paramCache 页面缓存参数信息
     * @param param 请求参数对象
     * @return 构造得到 SetAbleInterviewTimeReqParam
     */
    @NotNull
    private static SetAbleInterviewTimeReqParam getSetAbleInterviewTimeReqParam(List<AbleInterviewTimeBean> oneInterviewerData, Tuple2<Long, String> paramCache, SetAbleInterviewTimeReqParam param) {
        Date startTime;
        Date endTime;

        // 无请求参数时，从可面试时间中取开始时间的最小值和最大值
        if (Objects.isNull(param)) {
            // Both ends fall back to the current time when no periods were submitted.
            startTime = oneInterviewerData.stream().map(AbleInterviewTimeBean::getPeriodList)
                    .flatMap(Collection::stream)
                    .map(AbleInterviewTimePeriod::getStartTime)
                    .min(Comparator.comparing(Date::getTime)).orElseGet(Date::new);
            endTime = oneInterviewerData.stream().map(AbleInterviewTimeBean::getPeriodList)
                    .flatMap(Collection::stream)
                    .map(AbleInterviewTimePeriod::getStartTime)
                    .max(Comparator.comparing(Date::getTime)).orElseGet(Date::new);
        } else {
            // The request range is used as given. The interviewer is taken from the page
            // parameters, not from param.
            startTime = param.getStartTime();
            endTime = param.getEndTime();
        }

        // 面试官Id
        Long interviewId = paramCache.t1;
        return new SetAbleInterviewTimeReqParam(interviewId, startTime, endTime);
    }

    /**
     * 获取面试任务中的时间集合
     * @param param 当前请求参数
     * @return 时间集合
     */
    @NotNull
    public static List<TimePeriod> getInterviewTaskTimePeriod(SetAbleInterviewTimeReqParam param) {
        // 开始时间和结束时间前后各延展4小时
        LocalDateTime startLocalDateTime = DateUtils.getLocalDateTimeByDate(param.getStartTime()).plusHours(-4);
        // Widens the range by four hours on each side and writes it back into param, so 09:00 to
        // 18:00 becomes 05:00 to 22:00 for this query and for any later use of the same param.
        param.setStartTime(DateUtils.getDateByLocalDateTime(startLocalDateTime));
        LocalDateTime endLocalDateTime = DateUtils.getLocalDateTimeByDate(param.getEndTime()).plusHours(4);
        param.setEndTime(DateUtils.getDateByLocalDateTime(endLocalDateTime));

        // Tasks are fetched for this one interviewer within the widened range and converted into
        // periods by getIntvTaskTimes.
        DynamicObject[] interviewTask = IntvTaskHelper.getInstance().getIntverTaskGroupByTime(param.getStartTime(), param.getEndTime(),
                Lists.newArrayList(param.getInterviewerId()));
        return GetAbleInterviewTimeHelper.getIntvTaskTimes(String.valueOf(param.getInterviewerId()), interviewTask);
    }

    /**
     * 查询面试官的不可面试时间段
     * @param param 请求参数
     * @return 获取得到不可面试时间段
     */
    public static List<TimePeriod> getUnAbleInterviewTimePeriod(SetAbleInterviewTimeReqParam param) {
        // 获取到不可面试时间段
        DynamicObject[] interviewerAbleTime = SetAbleInterviewTimeHelper.getInterviewerUnAbleTime(param);

        List<TimePeriod> unAbleInterviewTimePeriod = Lists.newArrayList();

        // Every tsirm_cannotintventry row under every returned record becomes one period from
        // ustarttime and uendtime, with no merging or date grouping.
        for (DynamicObject dynamicObject : interviewerAbleTime) {
            DynamicObjectCollection dynamicObjectCollection = dynamicObject.getDynamicObjectCollection("tsirm_cannotintventry");
            for (DynamicObject entryObj : dynamicObjectCollection) {
                TimePeriod timePeriod = new TimePeriod();
                timePeriod.setStartTime(entryObj.getDate("ustarttime"));
                timePeriod.setEndTime(entryObj.getDate("uendtime"));
                unAbleInterviewTimePeriod.add(timePeriod);
            }
        }

        return unAbleInterviewTimePeriod;
    }

    /**
     * 将可面试时间段转换为时间段
     * @param timePeriodList 可面试时间段
     * @return 时间段
     */
    public static List<TimePeriod> convertTimePeriodList(List<AbleInterviewTimePeriod> timePeriodList) {
        // Null elements are dropped and the order is kept; the input size is only a capacity hint.
        List<TimePeriod> res = Lists.newArrayListWithExpectedSize(timePeriodList.size());
        for (AbleInterviewTimePeriod ableInterviewTimePeriod : timePeriodList) {
            if (!Objects.isNull(ableInterviewTimePeriod)) {
                TimePeriod timePeriod = new TimePeriod();
                timePeriod.setStartTime(ableInterviewTimePeriod.getStartTime());
                timePeriod.setEndTime(ableInterviewTimePeriod.getEndTime());
                res.add(timePeriod);
            }
        }
        return res;
    }

    /**
     * 将时间段转换为可面试时间段
     * @param timePeriodList 时间段
     * @return 可面试时间段
     */
    public static List<AbleInterviewTimePeriod> convertInterviewTimePeriodList(List<TimePeriod> timePeriodList) {
        // Same rule in the other direction: nulls are dropped and the order is kept.
        List<AbleInterviewTimePeriod> res = Lists.newArrayListWithExpectedSize(timePeriodList.size());
        for (TimePeriod ableInterviewTimePeriod : timePeriodList) {
            if (!Objects.isNull(ableInterviewTimePeriod)) {
                AbleInterviewTimePeriod timePeriod = new AbleInterviewTimePeriod();
                timePeriod.setStartTime(ableInterviewTimePeriod.getStartTime());
                timePeriod.setEndTime(ableInterviewTimePeriod.getEndTime());
                res.add(timePeriod);
            }
        }
        return res;
    }

    /**
     * 保存前清除可面试时间中涉及日期的数据
     *
     * @param dataEntity        主实体对象
     * @param ableInterviewTime 可面试时间
     */
    private void preSaveCleanDate(DynamicObject dataEntity, List<AbleInterviewTimeBean> ableInterviewTime) {
        // A set, so several beans on one day clear that day once. Null beans are ignored, and
        // LocalDate.from drops the time of day.
        Set<LocalDate> clearDate = new HashSet<>();
        for (AbleInterviewTimeBean timeBean : ableInterviewTime) {
            if (!Objects.isNull(timeBean)) {
                Date interviewDate = timeBean.getInterviewDate();
                LocalDateTime localDateTimeByDate = DateUtils.getLocalDateTimeByDate(interviewDate);
                LocalDate from = LocalDate.from(localDateTimeByDate);
                clearDate.add(from);
            }
        }
        // Only calendar dates are passed, so every stored row on those days is in scope, whatever
        // its time.
        SetAbleInterviewTimeHelper.clearData(dataEntity, clearDate);
    }

    /**
     * 设置本周一至下周日的默认可面试时间
     *
     * @param dataEntity 主实体对象
     */
    private void nearTwoWeekTimeSet(DynamicObject dataEntity) {
        // Monday of the current ISO week, then its midnight; on a Wednesday the start is the
        // Monday two days earlier at 00:00. getNextWeekSunday gives the end, so the range covers
        // this week and the next.
        LocalDateTime curMonday = LocalDateTime.now().with(WeekFields.ISO.dayOfWeek(), 1);
        LocalDateTime curMondayZeroPoint = getIntegralPoint(curMonday, 0);
        LocalDateTime nextWeekDay = DateUtils.getNextWeekSunday(curMondayZeroPoint);
        // 由 开始时间结束时间，获取得到总的日期集合
        List<AbleInterviewTimePeriod> ableInterviewTimePeriod = SetAbleInterviewTimeHelper.getAbleInterviewTimePeriod(curMondayZeroPoint, nextWeekDay);

        DynamicObjectCollection dynamicObjectCollection = dataEntity.getDynamicObjectCollection("tsirm_canintventry");
        List<LocalDateTime> dates = ableInterviewTimePeriod.stream().map(time ->
                DateUtils.getLocalDateTimeByDate(time.getDate())).collect(Collectors.toList());

        // A row is removed when its indexdate, taken as a LocalDateTime, equals one of the
        // generated dates, so only rows stored at exactly that instant match. Matches are
        // collected first and removed after the loop, which keeps the collection unchanged while
        // it is being iterated.
        List<DynamicObject> rmvEle = Lists.newArrayList();
        for (DynamicObject dynamicObject : dynamicObjectCollection) {
            Date date = dynamicObject.getDate("indexdate");
            // 移除包含 - 即存在当前日期(没有时间)的分录
            if (dates.contains(DateUtils.getLocalDateTimeByDate(date))) {
                rmvEle.add(dynamicObject);
            }
        }
        dynamicObjectCollection.removeAll(rmvEle);

        // Each generated period becomes a new row, so the matched days end up holding only the
        // default periods.
        for (AbleInterviewTimePeriod interviewTimePeriod : ableInterviewTimePeriod) {
            DynamicObject object = dynamicObjectCollection.addNew();
            Date date1 = interviewTimePeriod.getDate();
            object.set("indexdate", date1);
            object.set("starttime", interviewTimePeriod.getStartTime());
            object.set("endtime", interviewTimePeriod.getEndTime());
        }
    }

    /**
     * @param view 视图对象
     * @param args json格式请求参数
     * @return 获取json字段
     */
    public String getJsonDataByReqParam(IFormView view, String args) {
        // The request JSON is parsed first, and the page's interviewer replaces any interviewerId
        // it carries.
        SetAbleInterviewTimeReqParam param = getPram(view, args);
        return getAbleInterviewTimeJson(view, param);
    }

    /**
     * 获取请求参数
     *
     * @param view     视图对象
     * @param argsJson 请求过来的参数
     * @return 请求参数
     */
    private SetAbleInterviewTimeReqParam getPram(IFormView view, String argsJson) {
        try {
            // On a parse failure the error is logged and null is returned to the caller.
            SetAbleInterviewTimeReqParam cast = HRJSONUtils.cast(argsJson, SetAbleInterviewTimeReqParam.class);
            cast.setInterviewerId(getOpenPageParamToCache(view).t1);

            return cast;
        } catch (IOException e) {
            log.error("SetAbleInterviewTimeReqParam parse error ", e);
            return null;
        }
    }

    /**
     * 将可面试时间转换为实体对象
     * @param ableInterviewTime 可面试dy时间
     * @return ableInterviewTimeBeans：集合时间
     */
    private List<AbleInterviewTimeBean> getAbleInterviewTimeBeans(DynamicObject[] ableInterviewTime) {
        // Groups stored available rows by indexdate in first-seen order and trims them to the
        // present moment.
        List<AbleInterviewTimeBean> oneInterviewerData = new ArrayList<>();
        Map<Date, AbleInterviewTimeBean> tempMap = Maps.newHashMapWithExpectedSize(16);

        for (DynamicObject dyObj : ableInterviewTime) {

            Date date = dyObj.getDate("indexdate");
            LocalDateTime now = LocalDateTime.now();
            LocalDate nowLocalDate = now.toLocalDate();
            LocalDateTime indexLocalDate = DateUtils.getLocalDateTimeByDate(date);
            // Rows dated before today are dropped by date alone, before their times are read.
            if (nowLocalDate.isAfter(indexLocalDate.toLocalDate())) {
                continue;
            }

            Date startTime = dyObj.getDate("starttime");
            Date endTime = dyObj.getDate("endtime");
            LocalDateTime startTimeDb = DateUtils.getLocalDateTimeByDate(startTime);
            LocalDateTime endTimeDb = DateUtils.getLocalDateTimeByDate(endTime);
            // 已结束的时间段直接剔除
            if (now.isAfter(endTimeDb)) {
                continue;
            }
            // A row still running starts at now instead. At 10:15, 09:00 to 11:00 becomes 10:15 to
            // 11:00, while 08:00 to 10:00 was already dropped by the end-time check above.
            if (now.isAfter(startTimeDb)) {
                // 当当前时间在本次时间段内时，开始时间设置为当前时间
                startTime = DateUtils.getDateByLocalDateTime(now);
            }
            AbleInterviewTimeBean ableInterviewTimeBean = createOneTimeBean(oneInterviewerData, tempMap, date);
            AbleInterviewTimePeriod period = new AbleInterviewTimePeriod();
            period.setStartTime(startTime);
            period.setEndTime(endTime);
            // 获取实体中的PeriodList
            List<AbleInterviewTimePeriod> periodList = ableInterviewTimeBean.getPeriodList();
            // A new bean has no list yet, so one is created on first use, and later rows for the
            // same date append to it.
            if (CollectionUtils.isEmpty(periodList)) {
                periodList = new ArrayList<>();
                ableInterviewTimeBean.setPeriodList(periodList);
            }
            ableInterviewTimeBean.getPeriodList().add(period);
        }

        return oneInterviewerData;
    }


    /**
     * 获取不可面试时间自定义控件对象
     * @param ableInterviewTime 不可面试时间动态db对象
     * @return 不可面试时间模型对象
     */
    private List<AbleInterviewTimeBean> getUnAbleInterviewTimeBeans(DynamicObject[] ableInterviewTime) {
        // Unlike the available rows, unavailable rows are not trimmed to the present, and each
        // period also carries its uindexdate.
        List<AbleInterviewTimeBean> oneInterviewerData = new ArrayList<>();
        Map<Date, AbleInterviewTimeBean> tempMap = Maps.newHashMapWithExpectedSize(16);
        for (DynamicObject dyObj : ableInterviewTime) {
            Date date = dyObj.getDate("uindexdate");
            AbleInterviewTimeBean ableInterviewTimeBean = createOneTimeBean(oneInterviewerData, tempMap, date);
            AbleInterviewTimePeriod period = new AbleInterviewTimePeriod();
            period.setDate(date);
            period.setStartTime(dyObj.getDate("ustarttime"));
            period.setEndTime(dyObj.getDate("uendtime"));
            // 获取实体中的PeriodList
            List<AbleInterviewTimePeriod> periodList = ableInterviewTimeBean.getPeriodList();
            if (CollectionUtils.isEmpty(periodList)) {
                periodList = new ArrayList<>();
                ableInterviewTimeBean.setPeriodList(periodList);
            }
            ableInterviewTimeBean.getPeriodList().add(period);
        }
        return oneInterviewerData;
    }

    /**
     * 创建一个时间实体，返回
     * @param oneInterviewerData 全部时间集合
     * @param tempMap 临时数据，这里用作缓存
     * @param date 目标日期
     * @return ableInterviewTimeBean：日期对象
     */
    @NotNull
    private AbleInterviewTimeBean createOneTimeBean(List<AbleInterviewTimeBean> oneInterviewerData, Map<Date, AbleInterviewTimeBean> tempMap, Date date) {
        // Beans are keyed by Date equality, to the millisecond, so two dates on the same day with
        // different times give two beans. A new bean is appended to the list when it is created,
        // which keeps first-seen order.
        AbleInterviewTimeBean ableInterviewTimeBean = tempMap.get(date);
        if (HRObjectUtils.isEmpty(ableInterviewTimeBean)) {
            ableInterviewTimeBean = new AbleInterviewTimeBean();
            tempMap.put(date, ableInterviewTimeBean);
            ableInterviewTimeBean.setInterviewDate(date);
            oneInterviewerData.add(ableInterviewTimeBean);
        }
        return ableInterviewTimeBean;
    }

    /**
     * Rebuilds the JSON from the event arguments and sends it to the custom control under the key
     * customDataObj.
     */
    public void renderJsonData(String eventArgs, IFormView view) {
        String json = getJsonDataByReqParam(view, eventArgs);
        setCustomData("customDataObj", json, view);
    }

    /**
     * 将json字段渲染到页面中
     * @param key key值
     * @param value 值
     * @param view 视图对象
     */
    public void setCustomData(String key, String value, IFormView view) {
        // Sends a one-entry map to the control customcontrolap; each call passes a fresh map
        // holding only this key.
        CustomControl customcontrol = view.getControl("customcontrolap");
        Map<String, String> customParam = Maps.newHashMapWithExpectedSize(16);
        customParam.put(key, value);
        customcontrol.setData(customParam);
    }

    /**
     * 动态设置caption
     *
     * @param evt PreOpenFormEventArgs事件对象
     */
    public void setTitle(PreOpenFormEventArgs evt) {
        // Copies page_caption, written by getSetInterviewTimePage, into the caption; the cast
        // fails if that parameter is not a String.
        FormShowParameter formShowParameter = evt.getFormShowParameter();
        // 重新设置后才能生效
        formShowParameter.setCaption((String) formShowParameter.getCustomParam("page_caption"));
    }

    /**
     * Holder idiom: INSTANCE is created when getInstance first touches this nested class, and
     * class initialization makes that happen once.
     */
    private static class SetAbleInterviewTimeFormHelperHolder {
        private static final SetAbleInterviewTimeFormHelper INSTANCE = new SetAbleInterviewTimeFormHelper();
    }

    /**
     * Private, so getInstance is the only way to obtain the helper. The class has no instance
     * fields, so one shared instance serves all views.
     */
    private SetAbleInterviewTimeFormHelper() {
    }

    public static SetAbleInterviewTimeFormHelper getInstance() {
        return SetAbleInterviewTimeFormHelper.SetAbleInterviewTimeFormHelperHolder.INSTANCE;
    }

    /**
     * Used by the JSON parse, serialisation and request-parsing failure paths above.
     */
    public static final Log log = LogFactory.getLog(SetAbleInterviewTimeFormHelper.class);

    /**
     * Latest hour allowed for a saved available period, applied by getOnePeriod.
     */
    public static final int INT_TWENTY_TWO = 22;
    public static final int INT_TWENTY_THREE = 23;
    public static final int INT_FIFTY_NINE = 59;

}
