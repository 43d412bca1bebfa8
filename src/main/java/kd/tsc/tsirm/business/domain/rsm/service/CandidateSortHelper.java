/*
 * Orders experience-like records newest first, using configurable start-date, end-date and
 * creation-time fields. sortExperience splits the records into those with a start or end date and
 * those with neither, sorts each group, and puts dated records ahead of undated ones. The private
 * helpers form a dispatch chain: getResult picks a branch by which dates the first record has, and
 * the next level picks by which dates the second has. compareBothDate or compareSingleDate then
 * finish with compare, falling back to creation time on ties.
 */
package kd.tsc.tsirm.business.domain.rsm.service;

import com.google.common.base.Objects;
import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class CandidateSortHelper {

    private CandidateSortHelper() {
    }

    /**
     * Field names are read with getDate on each record; the result is a new list and the input
     * array is only read.
     */
    public static List<DynamicObject> sortExperience(DynamicObject[] array, String startDateField, String endDateField,
                                                     String createTimeField) {
        int length = array.length;
        List<DynamicObject> hadDateList = Lists.newArrayListWithExpectedSize(length);
        List<DynamicObject> noneDateList = Lists.newArrayListWithExpectedSize(length);
        for (DynamicObject dynamicObject : array) {
            Date endingDate = dynamicObject.getDate(endDateField);
            Date startDate = dynamicObject.getDate(startDateField);
            // A record goes to the undated group only when both dates are null; one date is enough
            // to sort it with the dated group.
            if (Objects.equal(endingDate, null) && Objects.equal(startDate, null)) {
                noneDateList.add(dynamicObject);
            } else {
                hadDateList.add(dynamicObject);
            }
        }
        List<DynamicObject> resultList = Lists.newArrayListWithExpectedSize(length);
        if (!hadDateList.isEmpty()) {
            hadDateList.sort((o1, o2) -> {
                Date o1StartDate = o1.getDate(startDateField);
                Date o1EndingDate = o1.getDate(endDateField);
                Date o1CreateTime = o1.getDate(createTimeField);
                Date o2StartDate = o2.getDate(startDateField);
                Date o2EndingDate = o2.getDate(endDateField);
                Date o2CreateTime = o2.getDate(createTimeField);
                return getResult(o1StartDate, o1EndingDate, o1CreateTime, o2StartDate, o2EndingDate, o2CreateTime);
            });
            resultList.addAll(hadDateList);
        }
        // Undated records are ordered only by creation time, newest first, and always follow every
        // dated record.
        if (!noneDateList.isEmpty()) {
            noneDateList.sort((o1, o2) -> compare(o1.getDate(createTimeField),
                    o2.getDate(createTimeField)));
            resultList.addAll(noneDateList);
        }

        return resultList;
    }

    private static int getResult(Date o1StartDate, Date o1EndingDate, Date o1CreateDate, Date o2StartDate,
                                 Date o2EndingDate, Date o2CreateDate) {
        int compare;
        // Records from the dated group always have a start or an end date, so the final branch is
        // the end-date-only case.
        if (o1StartDate != null && o1EndingDate != null) {
            compare = handStartAndEnd(o1StartDate, o1EndingDate, o1CreateDate, o2StartDate, o2EndingDate, o2CreateDate);
        } else if (o1StartDate != null) {
            compare = hadStartNoEnd(o1StartDate, o1CreateDate, o2StartDate, o2EndingDate, o2CreateDate);

        } else {
            compare = noStartHadEnd(o1EndingDate, o1CreateDate, o2StartDate, o2EndingDate, o2CreateDate);
        }
        return compare;
    }

    private static int handStartAndEnd(Date o1StartDate, Date o1EndingDate, Date o1CreateDate, Date o2StartDate,
                                       Date o2EndingDate, Date o2CreateDate) {
        int compare;
        // When the second record lacks one date, the comparison uses the date kind both records
        // have: start against start, otherwise end against end.
        if (o2StartDate != null && o2EndingDate != null) {
            compare = compareBothDate(o1StartDate, o1EndingDate, o1CreateDate, o2StartDate, o2EndingDate, o2CreateDate);
        } else if (o2StartDate != null) {
            compare = compareSingleDate(o1StartDate, o1CreateDate, o2StartDate, o2CreateDate);
        } else {
            compare = compareSingleDate(o1EndingDate, o1CreateDate, o2EndingDate, o2CreateDate);
        }
        return compare;
    }

    private static int noStartHadEnd(Date o1EndingDate, Date o1CreateDate, Date o2StartDate, Date o2EndingDate,
                                     Date o2CreateDate) {
        int compare;
        // With only an end date on the first record, it is compared to the second record's end
        // date if present, otherwise to its start date.
        if (o2EndingDate != null) {
            compare = compareSingleDate(o1EndingDate, o1CreateDate, o2EndingDate, o2CreateDate);
        } else {
            compare = compareSingleDate(o1EndingDate, o1CreateDate, o2StartDate, o2CreateDate);
        }
        return compare;
    }

    private static int hadStartNoEnd(Date o1StartDate, Date o1CreateDate, Date o2StartDate, Date o2EndingDate
            , Date o2CreateDate) {
        int compare;
        // A start-only first record compares against the second record's start date when present,
        // otherwise against its end date.
        if (o2StartDate != null) {
            compare = compareSingleDate(o1StartDate, o1CreateDate, o2StartDate, o2CreateDate);
        } else {
            compare = compareSingleDate(o1StartDate, o1CreateDate, o2EndingDate, o2CreateDate);
        }
        return compare;
    }

    private static int compareBothDate(Date o1StartDate, Date o1EndingDate, Date o1CreateDate, Date o2StartDate,
                                       Date o2EndingDate, Date o2CreateDate) {
        int compare;
        // The end date decides first, then the start date, then creation time; for example, equal
        // ends of 2020 with starts of 2018 and 2019 put the 2019 start first.
        compare = compare(o1EndingDate, o2EndingDate);
        if (compare == 0) {
            compare = compare(o1StartDate, o2StartDate);
            if (compare == 0) {
                compare = compare(o1CreateDate, o2CreateDate);
            }
        }
        return compare;
    }

    private static int compareSingleDate(Date o1Date, Date o1CreateTime, Date o2Date, Date o2CreateTime) {
        int compare;
        compare = compare(o1Date, o2Date);
        // Ties on the chosen date fall back to creation time, again newest first.
        if (compare == 0) {
            compare = compare(o1CreateTime, o2CreateTime);
        }
        return compare;
    }

    // Orders later dates first; a null date counts as time 0.
    private static int compare(Date start, Date end) {
        long startTime = 0;
        if (null != start) {
            startTime = start.getTime();
        }
        long endTime = 0;
        if (null != end) {
            endTime = end.getTime();
        }
        // Example: 2021 against 2019 gives -1, so the 2021 record sorts ahead; null against any
        // date after the epoch gives 1.
        if (startTime == endTime) {
            return 0;
        } else {
            int result = 1;
            if (startTime > endTime) {
                result = -1;
            }
            return result;
        }
    }
}
