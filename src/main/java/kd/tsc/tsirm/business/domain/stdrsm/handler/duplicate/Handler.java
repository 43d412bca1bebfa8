package kd.tsc.tsirm.business.domain.stdrsm.handler.duplicate;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.tsc.tsirm.business.domain.stdrsm.handler.entity.Context;

/**
 * 处理程序的顶层定义
 * 职责:
 * 1. 基于不同策略的 精准重复查重
 * 2. 基于不同策略的 疑似重复查重
 *
 */
public interface Handler {


    /**
     * 初始化上下文
     */
    void init(Map<String, DynamicObjectCollection> params, Map<String, List<String>> checkParam);

    /**
     * 判断参数与根据相关参数配置信息 只要有一个不满足就直接返回false
     */
    boolean judgeParam(Context context);

    /**
     * 精准根据所给字段进行精准查重
     */
    void doPreciseCheck(Context context);

    /**
     * 精准查重的日志
     */
    void logger(Context context, Boolean recordLogger);

    /**
     * 疑似查重
     */
    void doFuzzyQuery(Context context);
}
