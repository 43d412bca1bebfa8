/*
 * Fills a card entry on a resume detail form from queried records. initEntryData clears the entry
 * and orders the rows, sorting by experience dates when the subclass's isNeedSort says so. It then
 * builds one column of values for each field control on the card, translating field keys through
 * the subclass's getFieldMapping and converting some values. Finally it creates all rows in one
 * batch between beginInit and endInit. Subclasses supply the mapping, the sort flag and the click
 * handling; entryNumber is supplied through setEntryNumber.
 */
package kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.detail;

import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.IFormView;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.field.FieldEdit;
import kd.tsc.tsirm.business.domain.rsm.service.ResumeAnalysisHelper;
import kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.StdRsmDetailService;
import kd.tsc.tsirm.common.constants.stdrsm.TSTPMStdRsmBizAppConstants;
import kd.tsc.tsirm.business.domain.rsm.service.CandidateSortHelper;

public abstract class AbstractDetailService implements StdRsmDetailService {
    /**
     * Entity number for this entry's records, set by setEntryNumber. EduExpService uses it to open
     * and delete records.
     */
    protected String entryNumber;
    @Override
    public void initEntryData(IFormView view, DynamicObjectCollection collection,String entryName) {
        AbstractFormDataModel model =(AbstractFormDataModel) view.getModel();
        // Old rows are removed first so that reloading does not append duplicates. The rows added
        // between beginInit and endInit are loaded as initial data.
        model.deleteEntryData(entryName);
        model.beginInit();
        // 设置分录新增的数据
        TableValueSetter tableValueSetter = new TableValueSetter();
        CardEntry entryEntity = view.getControl(entryName);
        List<FieldEdit> fieldEdits = entryEntity.getFieldEdits();
        //按经历时间排序
        List<DynamicObject> entryDysOrdered = Lists.newArrayListWithExpectedSize(16);
        if(isNeedSort()){
            // Rows are ordered by startdate and endingdate, with createtime as a further key. The
            // sorted list replaces the empty one.
            entryDysOrdered = CandidateSortHelper.sortExperience(collection.toArray(new DynamicObject[0]),"startdate","endingdate","createtime");
        }else{
            entryDysOrdered.addAll(collection);
        }
        // Values are built column by column: each field gets an array with one value per row, all
        // in the same row order, so the columns line up when the rows are created.
        for(FieldEdit fieldEdit : fieldEdits ){
            String fieldKey = fieldEdit.getFieldKey();
            Class<?> type = fieldEdit.getProperty().getPropertyType();
            tableValueSetter.addField(fieldKey,entryDysOrdered.stream().map(dy->{
                // Card keys are renamed through the subclass mapping. For example, "edu_startdate"
                // reads the record's "startdate". A key with no mapping reads the property of the
                // same name.
                String mappingProp = getFieldMapping().get(fieldKey);
                String property = Objects.isNull(mappingProp) ? fieldKey : mappingProp;
                // 计算工作年限
                if(property.startsWith("showlength")){
                    Date startDate = dy.getDate("startdate");
                    Date endingDate = dy.getDate("endingdate");
                    int month ;
                    if(ResumeAnalysisHelper.isEndingDateUpToNow(endingDate)){
                        month = ResumeAnalysisHelper.calMonthByStartDate(startDate,new Date());
                    }else{
                        month = ResumeAnalysisHelper.calMonthByStartDate(startDate,endingDate);
                    }
                    return ResumeAnalysisHelper.getWorkYearShow(month);
                }else if("schoolname".equals(property)){
                    // An empty string is shown when no school is set. The reserved "other school"
                    // id shows the free-text othschname instead of the school's name.
                    String schoolName = "";
                    DynamicObject school = dy.getDynamicObject("schoolname");
                    if(school!=null){
                        long schoolId = school.getLong("id");
                        if(TSTPMStdRsmBizAppConstants.Id_OTHER_SCHOOL.longValue() == schoolId){
                            schoolName = dy.getString("othschname");
                        }else{
                            schoolName = school.getString("name");
                        }
                    }
                    return schoolName;
                }else if("langcertscore".equals(property)){
                    // stripTrailingZeros with toPlainString turns 85.50 into "85.5" and 0.00 into
                    // "0". "0" is then returned as null, so a zero score is shown blank.
                    String langScore = dy.getBigDecimal("langcertscore") != null ? dy.getBigDecimal("langcertscore").stripTrailingZeros().toPlainString() : null;

                    return "0".equals(langScore) ? null : langScore;
                }else if("istonow".equals(property)){
                    // Becomes the flag "1" when the ending date counts as up to now, otherwise
                    // "0".
                    Date endingDate = dy.getDate("endingdate");
                    if(ResumeAnalysisHelper.isEndingDateUpToNow(endingDate)){
                        return "1";
                    }else{
                        return "0";
                    }
                }else if("postypelbl3".equals(property)){
                    // This field is always left blank.
                    return null;
                }
                Object obj = dy.get(property);
                // A card field whose own type is DynamicObject receives the referenced record's id
                // so it can bind to it. Any other field showing a referenced record receives the
                // record's name as text.
                if("DynamicObject".equals(type.getSimpleName())&& obj instanceof DynamicObject){
                    return ((DynamicObject) obj).get("id");
                }else if(obj instanceof DynamicObject){
                    return ((DynamicObject) obj).get("name");
                }
                return obj;
            }).toArray());
        }
        model.batchCreateNewEntryRow(entryName, tableValueSetter);
        model.endInit();
    }

    @Override
    public void setEntryNumber(String entryNumber) {
        this.entryNumber = entryNumber;
    }
}
