/*
 * Holds the display order of job-profile dimensions and a per-key conversion lookup, all in static
 * collections shared by every instance. The constructor fills the order of the first-level titles
 * and, for each first-level title, the ordered list of its second-level titles. It does this only
 * while the first-level list is still empty, so later instances reuse the same data. The getters
 * return these shared collections directly, so a change made through them is seen by every
 * instance. viewConvert looks up a key in the static converter map and applies the function found
 * there to the raw value.
 */
package kd.tsc.tsirm.business.domain.position.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 岗位画像数据转换
 */
public class PosPortraitConvertHelper {

    /**
     * Maps a second-level title key to the function that turns its raw string value into a list of
     * strings; viewConvert only reads from it.
     */
    private static final Map<String, Function<String, List<String>>> SECTITLE_CONVERT_MAP = Maps.newHashMapWithExpectedSize(31);
    private static final List<String> ORDER_FIR_TITLES = Lists.newArrayListWithExpectedSize(6);
    private static final Map<String, List<String>> ORDER_SEC_TITLES = Maps.newHashMapWithExpectedSize(31);
    private static final Map<String, String> CODE2_NAME = Maps.newHashMapWithExpectedSize(40);

    /**
     * 获取一级标题
     * 
     * @return 返回当前对象的一级标题字段列表
     */
    public List<String> getOrderFirTitles() {
        return ORDER_FIR_TITLES;
    }

    /**
     * 获取二级标题的排序字段map
     * 
     * @return ORDER_SEC_TITLES - 二级标题的排序字段map
     */
    public Map<String, List<String>> getOrderSecTitles() {
        return ORDER_SEC_TITLES;
    }

    /**
     * 获取所有字段code转name的存储map集合
     * 
     * @return 返回code2Name对象
     */
    public Map<String, String> getCode2Name() {
        return CODE2_NAME;
    }

    /**
     * 构造函数，初始化岗位画像一级、二级维度的排序字段
     */
    public PosPortraitConvertHelper() {
        // 排序字段为静态数据，只初始化一次
        if (!ORDER_FIR_TITLES.isEmpty()) {
            return;
        }

        // 岗位画像：一级维度
        ORDER_FIR_TITLES.add("positions");
        ORDER_FIR_TITLES.add("educations");
        ORDER_FIR_TITLES.add("employments");
        ORDER_FIR_TITLES.add("skills");
        ORDER_FIR_TITLES.add("ability_quality");
        ORDER_FIR_TITLES.add("others");

        // 岗位画像：二级维度
        List<String> positions = new ArrayList<>();
        positions.add("job_similar");
        positions.add("job_category");
        positions.add("job_level");
        positions.add("work_address");
        positions.add("position_type");
        // Each second-level list is stored under the same string as its first-level title, so
        // getOrderSecTitles().get(title) returns the ordered children of that title.
        ORDER_SEC_TITLES.put("positions", positions);

        List<String> educations = new ArrayList<>();
        educations.add("school_title");
        educations.add("school_type");
        educations.add("benchmark_school");
        educations.add("minimum_education");
        educations.add("major");
        educations.add("first_education");
        educations.add("is_oversea_education");
        educations.add("is_full_time");
        ORDER_SEC_TITLES.put("educations", educations);

        List<String> employments = new ArrayList<>();
        employments.add("industry");
        employments.add("benchmark_company");
        employments.add("work_duration");
        employments.add("salary");
        employments.add("project");
        employments.add("project_count");
        employments.add("is_oversea_employment");
        employments.add("is_management");
        ORDER_SEC_TITLES.put("employments", employments);

        List<String> skills = new ArrayList<>();
        skills.add("job_skill");
        skills.add("language_skill");
        ORDER_SEC_TITLES.put("skills", skills);

        List<String> ability_quality = new ArrayList<>();
        ability_quality.add("ability");
        ability_quality.add("quality");
        ORDER_SEC_TITLES.put("ability_quality", ability_quality);

        List<String> others = new ArrayList<>();
        others.add("age");
        others.add("duty_time");
        others.add("is_avoid_relatives");
        others.add("avoid_company");
        others.add("bonus");
        ORDER_SEC_TITLES.put("others", others);
    }

    /**
     * 根据指定的key-value对进行视图转换
     * 
     * @param key 字符串类型，表示要转换的字段
     * @param value 类型String，表示待转换的原始数据
     * @return 转换后的结果
     */
    public List<String> viewConvert(String key, String value) {
        Function<String, List<String>> function = SECTITLE_CONVERT_MAP.get(key);

        // A key with no registered function, or an empty key, gives an immutable empty list rather
        // than null, so callers can iterate the result without a null check.
        if (null == function || HRStringUtils.isEmpty(key)) {
            return Collections.emptyList();
        }

        return function.apply(value);
    }

}
