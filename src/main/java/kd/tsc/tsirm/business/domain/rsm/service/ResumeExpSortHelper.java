/*
 * Orders a resume's education, work, office-holding and project experience rows through
 * CandidateSortHelper.sortExperience by start date, end date and creation time. Each sorted row is
 * then stamped with its position in "index" and a computed duration plus its display text. Work
 * and office rows also get a most-recent flag: "1" on the first sorted row and "0" on the rest.
 * The set methods copy fields from one chosen row onto the resume object, or clear those fields
 * when the row is null. Before sorting everything, the education sort also picks out the rows that
 * share the lowest education index.
 */
package kd.tsc.tsirm.business.domain.rsm.service;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class ResumeExpSortHelper {
    private ResumeExpSortHelper() {
        // Utility class should not have a public or default constructor.
    }

    /**
     * Returns a new empty list for null or empty input. Otherwise it first backfills missing
     * creation data and finds the rows sharing the smallest education index. It then sorts all
     * rows and writes each row's sorted position into index and its study length into
     * lengthofstudy and showlengthofstudy. The value returned is the input sorted once more by the
     * same keys.
     */
    public static List<DynamicObject> sortRsmEduExp(List<DynamicObject> rsmEduExps) {
        if (rsmEduExps == null || rsmEduExps.isEmpty()) {
            return Lists.newArrayListWithExpectedSize(0);
        }

        List<DynamicObject> notNullCationEduExps = Lists.newArrayListWithCapacity(rsmEduExps.size());
        // Starting at Integer.MAX_VALUE means the first real education index always replaces it;
        // if no row has an education it stays there and the tied list below comes back empty.
        // Example: indexes 3, 1, 1 give 1 and a tied list of two rows.
        int highestCationIndex = Integer.MAX_VALUE;
        highestCationIndex = getHighestCationIndex(rsmEduExps, notNullCationEduExps, highestCationIndex);
        List<DynamicObject> indexRepeatedEduExps = getHighestEduList(rsmEduExps, notNullCationEduExps, highestCationIndex);

        List<DynamicObject> rsmEduExpSorts = Lists.newArrayListWithCapacity(rsmEduExps.size());
        DynamicObject highestEduExp = null;
        if (!indexRepeatedEduExps.isEmpty()) {
            // Among the tied rows, the one that comes first after sorting by start date, end date
            // and creation time is kept.
            List<DynamicObject> highestEduExpSorts = CandidateSortHelper.sortExperience(
                    indexRepeatedEduExps.toArray(new DynamicObject[indexRepeatedEduExps.size()]), "startdate",
                    "endingdate", "createtime");
            highestEduExp = highestEduExpSorts.get(0);
        }
        if (!rsmEduExps.isEmpty()) {
            rsmEduExpSorts = CandidateSortHelper.sortExperience(
                    rsmEduExps.toArray(new DynamicObject[rsmEduExps.size()]), "startdate", "endingdate", "createtime");
        }
        if (null!=rsmEduExpSorts && !rsmEduExpSorts.isEmpty()) {
            if (null == highestEduExp) {
                highestEduExp = rsmEduExpSorts.get(0);
            }

            // Positions follow the sorted order, so index 0 goes to the first row returned by
            // sortExperience.
            for (int i = 0; i < rsmEduExpSorts.size(); i++) {
                DynamicObject eduExp = rsmEduExpSorts.get(i);
                eduExp.set("index", i);
                setEduDuration(eduExp);
            }
        }

        return CandidateSortHelper.sortExperience(rsmEduExps.toArray(new DynamicObject[rsmEduExps.size()]),
                "startdate", "endingdate", "createtime");
    }

    /**
     * Single pass with two side effects: it fills the caller's notNullCationEduExps with rows that
     * have an education, and gives rows without a createtime a creator and time before any sort
     * uses createtime as a key. It returns the smallest education index seen, or the starting
     * value if none.
     */
    private static int getHighestCationIndex(List<DynamicObject> rsmEduExps, List<DynamicObject> notNullCationEduExps,
            int highestCationIndex) {
        for (DynamicObject rsmEduExp : rsmEduExps) {
            DynamicObject eduCation = rsmEduExp.getDynamicObject("education");
            if (eduCation != null) {
                notNullCationEduExps.add(rsmEduExp);
                int cationIndex = eduCation.getInt("index");
                if (cationIndex < highestCationIndex) {
                    highestCationIndex = cationIndex;
                }
            }
            if (rsmEduExp.get("createtime") == null) {
                ResumeAnalysisHelper.setCreatorAndTime(rsmEduExp);
            }
        }
        return highestCationIndex;
    }

    /**
     * Relies on every row in notNullCationEduExps having a non-null education, which the previous
     * pass ensures; all rows whose index equals the minimum are kept, so ties survive.
     */
    private static List<DynamicObject> getHighestEduList(List<DynamicObject> rsmEduExps,
            List<DynamicObject> notNullCationEduExps, int highestCationIndex) {
        List<DynamicObject> indexRepeatedEduExps = Lists.newArrayListWithCapacity(rsmEduExps.size());
        for (DynamicObject rsmEduExp : notNullCationEduExps) {
            DynamicObject eduCation = rsmEduExp.getDynamicObject("education");
            int cationIndex = eduCation.getInt("index");
            if (cationIndex == highestCationIndex) {
                indexRepeatedEduExps.add(rsmEduExp);
            }
        }
        return indexRepeatedEduExps;
    }

    /**
     * Stores the result of ResumeAnalysisHelper.calculateDuration both as a number and as
     * converted display text.
     */
    private static void setEduDuration(DynamicObject eduExp) {
        int duration = ResumeAnalysisHelper.calculateDuration(eduExp);
        eduExp.set("lengthofstudy", duration);
        eduExp.set("showlengthofstudy", ResumeAnalysisHelper.conversionDuration(duration));
    }

    /**
     * A null row clears all five highest-education fields on the resume instead of leaving old
     * values in place.
     */
    public static void setHighestEduInfo(DynamicObject highestEduExp, DynamicObject rsm) {
        if (highestEduExp != null) {
            rsm.set("highesteduschool", highestEduExp.get("schoolname"));
            rsm.set("hestspecialtycat", highestEduExp.get("specialtycategory"));
            rsm.set("highestspecialty", highestEduExp.get("specialtyname"));
            rsm.set("highesteducation", highestEduExp.get("education"));
            rsm.set("highestdegree", highestEduExp.get("degree"));
        } else {
            rsm.set("highesteduschool", null);
            rsm.set("hestspecialtycat", null);
            rsm.set("highestspecialty", null);
            rsm.set("highesteducation", null);
            rsm.set("highestdegree", null);
        }
    }

    /**
     * The list must be non-null because its size is read first; an empty list is returned as the
     * same instance without sorting. Example: three sorted rows get isrecwork 1, 0, 0 and index 0,
     * 1, 2, each with its work length set.
     */
    public static List<DynamicObject> sortRsmWorkExp(List<DynamicObject> rsmWorkExps) {
        DynamicObject[] rsmWorkExpArr = new DynamicObject[rsmWorkExps.size()];
        rsmWorkExps.toArray(rsmWorkExpArr);
        if (rsmWorkExpArr.length <= 0) {
            return rsmWorkExps;
        }
        List<DynamicObject> sortResults = CandidateSortHelper.sortExperience(rsmWorkExpArr, "startdate", "endingdate",
                "createtime");
        if (sortResults != null && !sortResults.isEmpty()) {
            for (int i = 0; i < sortResults.size(); i++) {
                DynamicObject workExpDy = sortResults.get(i);
                if (i == 0) {
                    workExpDy.set("isrecwork", "1");
                }
                else {
                    workExpDy.set("isrecwork", "0");
                }
                workExpDy.set("index", i);
                setWorkDuration(workExpDy);
            }
        }
        return sortResults;
    }

    /**
     * Same flow as sortRsmWorkExp, but the flag is isrecent and the length goes to duration and
     * durationtext.
     */
    public static List<DynamicObject> sortRsmTkOfcExp(List<DynamicObject> rsmTkOfcExps) {
        DynamicObject[] rsmTkOfcExpArr = new DynamicObject[rsmTkOfcExps.size()];
        rsmTkOfcExps.toArray(rsmTkOfcExpArr);
        if (rsmTkOfcExpArr.length <= 0) {
            return rsmTkOfcExps;
        }
        List<DynamicObject> sortResults = CandidateSortHelper.sortExperience(rsmTkOfcExpArr, "startdate", "endingdate",
                "createtime");
        if (sortResults != null && !sortResults.isEmpty()) {
            for (int i = 0; i < sortResults.size(); i++) {
                DynamicObject tkOfcExpDy = sortResults.get(i);
                if (i == 0) {
                    tkOfcExpDy.set("isrecent", "1");
                }
                else {
                    tkOfcExpDy.set("isrecent", "0");
                }
                tkOfcExpDy.set("index", i);
                setTkOfcDuration(tkOfcExpDy);
            }
        }
        return sortResults;
    }

    private static void setWorkDuration(DynamicObject recentWorkExp) {
        int workTime = ResumeAnalysisHelper.calculateDuration(recentWorkExp);
        recentWorkExp.set("lengthofwork", workTime);
        recentWorkExp.set("showlengthofwork", ResumeAnalysisHelper.conversionDuration(workTime));
    }

    private static void setTkOfcDuration(DynamicObject tkOfcExp) {
        int workTime = ResumeAnalysisHelper.calculateDuration(tkOfcExp);
        tkOfcExp.set("duration", workTime);
        tkOfcExp.set("durationtext", ResumeAnalysisHelper.conversionDuration(workTime));
    }

    /**
     * Copies company and position names from the work row, or clears both when the row is null.
     */
    public static void setRecentWorkInfo(DynamicObject rsmWork, DynamicObject rsm) {
        if (rsmWork != null) {
            rsm.set("recentcompany", rsmWork.get("companyname"));
            rsm.set("recentposition", rsmWork.get("positionname"));
        } else {
            rsm.set("recentcompany", null);
            rsm.set("recentposition", null);
        }
    }

    /**
     * Each field is written only when the relation holds a referenced object there, and the value
     * taken is that object's name; a non-object value leaves the resume's current value untouched.
     * A null relation clears both fields.
     */
    public static void setRecentPosOrgRelInfo(DynamicObject posOrgRel, DynamicObject rsm) {
        if (posOrgRel != null) {
            Object company = posOrgRel.get("company");
            Object position = posOrgRel.get("position");
            if (company instanceof DynamicObject) {
                rsm.set("recentcompany", posOrgRel.getDynamicObject("company").getString("name"));
            }
            if (position instanceof DynamicObject) {
                rsm.set("recentposition", posOrgRel.getDynamicObject("position").getString("name"));
            }
        } else {
            rsm.set("recentcompany", null);
            rsm.set("recentposition", null);
        }
    }
    /**
     * Unlike the work and office variants, no flag is set; each sorted row gets its index plus
     * projectduration and its display text. An empty list is returned unsorted as the same
     * instance.
     */
    public static List<DynamicObject> sortRsmPrjExp(List<DynamicObject> rsmPrjExps)
    {
        DynamicObject[] rsmPrjExpArr = new DynamicObject[rsmPrjExps.size()];
        rsmPrjExps.toArray(rsmPrjExpArr);
        if (rsmPrjExpArr.length <= 0) {
            return rsmPrjExps;
        }
        List<DynamicObject> sortResults = CandidateSortHelper.sortExperience(rsmPrjExpArr, "startdate", "endingdate",
                "createtime");
        for (int j = 0; j < sortResults.size(); j++) {
            sortResults.get(j).set("index", j);
            setPrjDuration(sortResults.get(j));
        }
        return sortResults;
    }
    private static void setPrjDuration(DynamicObject prjExp) {
        int workTime = ResumeAnalysisHelper.calculateDuration(prjExp);
        prjExp.set("projectduration", workTime);
        prjExp.set("showprojectduration", ResumeAnalysisHelper.conversionDuration(workTime));
    }
}
