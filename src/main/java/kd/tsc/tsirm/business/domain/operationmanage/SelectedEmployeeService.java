/*
 * Supports a form for picking employees. The selected employee ids are kept as a JSON list string
 * under "addHrEmployee", taken from the page cache first and otherwise from the show parameter of
 * the same name. getAppFileInfos turns those ids into name and headsculpture rows through
 * "hrpi_employee" and "hrpi_person", and initAppFileInfo writes those rows into the "entryentity"
 * card entry. deleteAppFiles removes the selected rows, writes the remaining ids back to the page
 * cache and triggers a refresh. A single instance is created lazily through a holder class.
 */
package kd.tsc.tsirm.business.domain.operationmanage;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.EntryData;
import kd.bos.form.control.EntryGrid;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * @description: 挑选员工
 */
public class SelectedEmployeeService {

    /**
     * The same key names both the page-cache entry and the custom show parameter that hold the id
     * list.
     */
    public static final String CLOSECALLBACK_ACTIONID_ADD = "addHrEmployee";

    private SelectedEmployeeService() {
    }

    public static SelectedEmployeeService getInstance() {
        return SelectedEmployeeService.Instance.SELECTEDAPPFILE_INSTANCE;
    }

    /**
     * The holder class is loaded only on the first getInstance call, which creates the single
     * instance then.
     */
    private static class Instance {
        private static SelectedEmployeeService SELECTEDAPPFILE_INSTANCE = new SelectedEmployeeService();
    }

    /**
     * 选择附加信息
     */
    public void initAppFileInfo(IFormView formView) {

        // 获取选中的附加信息，并分页显示
        List<Map<String, Object>> appFileInfos = getAppFileInfos(formView);
        // With no resolvable employees, the view is left unchanged.
        if (appFileInfos == null || appFileInfos.size() == 0) {
            return;
        }

        AbstractFormDataModel model = (AbstractFormDataModel) formView.getModel();

        // 获取显示分页大小
        int showNumber = appFileInfos.size();
        // 如果选定的附加信息只有1个，不允许删除附加信息
        if (showNumber == 1) {
            CardEntry cardEntry = formView.getControl("entryentity");
            // Only the delete child of entry row 0 is toggled, and with several employees it is
            // made visible again in case it was hidden earlier.
            cardEntry.setChildVisible(false, 0, "deleteap");
        } else {
            CardEntry cardEntry = formView.getControl("entryentity");
            cardEntry.setChildVisible(true, 0, "deleteap");
        }
        // On the "tsirm_selectedappfile" form at most 10 rows are shown: 15 selected employees
        // give 10 rows, and 3 give 3 because the loop also stops at the list size; other forms
        // show every row.
        if (HRStringUtils.equals("tsirm_selectedappfile", formView.getEntityId())) {
            showNumber = 10;
        }

        model.beginInit();

        // 填充分录字段数据
        TableValueSetter tableValueSetter = new TableValueSetter();
        // The field order must match each row array below: picture, name, then employee id.
        tableValueSetter.addField("picturefield");
        tableValueSetter.addField("name");
        tableValueSetter.addField("id");
        for (int i = 0; i < appFileInfos.size() && i < showNumber; i++) {
            Map<String, Object> appFileInfo = appFileInfos.get(i);
            tableValueSetter
                    .addRow(new Object[]{appFileInfo.get("headsculpture"), appFileInfo.get("name"),
                            appFileInfo.get("id")});
        }
        // Rows are appended to the entry here; this method does not clear existing rows.
        model.batchCreateNewEntryRow("entryentity", tableValueSetter);

        model.endInit();
        formView.updateView("entryentity");
    }//end of initAppFileInfo

    /**
     * @description: 获取前端传的员工id
     * @param: formView
     */
    public String getSelectedAppFileIdListStr(IFormView formView) {
        FormShowParameter formShowParameter = formView.getFormShowParameter();
        // The page cache wins over the show parameter, so once deleteAppFiles has stored a
        // shortened list, that list is used.
        String AppFileIdListStr = formView.getPageCache().get(CLOSECALLBACK_ACTIONID_ADD);
        if (HRStringUtils.isEmpty(AppFileIdListStr)) {
            Object customParam = formShowParameter.getCustomParam(CLOSECALLBACK_ACTIONID_ADD);
            // pageCache也没有父页面传递过来的员工id，走这里
            AppFileIdListStr = Objects.isNull(customParam) ? "" : customParam.toString();
        }
        // Returns an empty string when neither the cache nor the show parameter holds a value.
        return AppFileIdListStr;
    }//end of getSelectedAppFileIdListStr

    /**
     * @description: 获取选中的员工id
     * @param: formView
     * @return: java.util.List<java.lang.Long>
     */
    public List<Long> getSelectedAppFileIds(IFormView formView) {
        String appFileIdListStr = getSelectedAppFileIdListStr(formView);
        if (HRStringUtils.isEmpty(appFileIdListStr)) {
            return Collections.emptyList();
        }
        // Expects a JSON array of numbers, for example "[11,12]", which becomes a list of Long.
        return SerializationUtils.fromJsonStringToList(appFileIdListStr, Long.class);
    }//end of getSelectedAppFileIds

    /**
     * @description: 获取用户信息
     * @param: formView
     * @return: java.util.List<java.util.Map<java.lang.String, java.lang.Object>>
     */
    public List<Map<String, Object>> getAppFileInfos(IFormView formView) {
        List<Long> appFileIds = getSelectedAppFileIds(formView);
        HRBaseServiceHelper employeeService = new HRBaseServiceHelper("hrpi_employee");

        // The first query maps employee ids to person ids; the second query below loads the names
        // and photos of those persons.
        DynamicObject[] peoples = employeeService.query("person", new QFilter("id", "in", appFileIds).toArray());
        List<Long> peopleLists = Arrays.stream(peoples).map(people -> people.getLong("person.id")).collect(Collectors.toList());
        HRBaseServiceHelper personService = new HRBaseServiceHelper("hrpi_person");
        DynamicObject[] persons =
                personService.query("id,name,headsculpture", new QFilter("id", "in", peopleLists).toArray());
        List<Map<String, Object>> result = Lists.newArrayListWithCapacity(persons.length);
        // The result follows the order of the employee query, and employees whose person is not
        // found are dropped. For example, with employees 11→5 and 12→7 and only person 5 returned,
        // one map with id 11 results.
        for (DynamicObject people : peoples) {
            long employee = people.getLong("id");
            long peopleId = people.getLong("person.id");
            for (DynamicObject person : persons) {
                Map<String, Object> map = Maps.newHashMapWithExpectedSize(16);
                long personId = person.getLong("id");
                if (peopleId == personId) {
                    // "id" holds the employee id, not the person id; initAppFileInfo writes it to
                    // the entry's id field and deleteAppFiles reads it back from there.
                    map.put("id", employee);
                    String name = person.getString("name");
                    map.put("name", name);
                    String headSculpture = person.getString("headsculpture");
                    map.put("headsculpture", headSculpture);
                    result.add(map);
                }
            }
        }
        return result;
    }//end of getAppFileInfos

    /**
     * 删除附加信息，在分录中删除一行
     */
    public void deleteAppFiles(IFormView formView) {
        EntryGrid entryGrid = formView.getControl("entryentity");
        int[] selectRows = entryGrid.getSelectRows();
        // Nothing happens unless at least one row is selected.
        if (selectRows == null || selectRows.length == 0) {
            return;
        }
        EntryData entryData = entryGrid.getEntryData();
        DynamicObject[] dataEntitys = entryData.getDataEntitys();
        // 保存需要删除的选中的附加信息id
        List<Long> removeAppFileIds = Lists.newArrayListWithExpectedSize(selectRows.length);
        // The ids are read before deleteEntryRows, while the selected indexes still point at the
        // right rows.
        for (int selectRow : selectRows) {
            removeAppFileIds.add(dataEntitys[selectRow].getLong("id"));
        }
        formView.getModel().deleteEntryRows("entryentity", selectRows);
        // 获取选中的id，并移除需要删除的选中的附加信息id
        List<Long> appFileIds = getSelectedAppFileIds(formView);
        // removeAll drops every occurrence of each removed id, including duplicates.
        appFileIds.removeAll(removeAppFileIds);
        // 保存当前选中的附加信息id为json序列化字符串
        formView.getPageCache().put(CLOSECALLBACK_ACTIONID_ADD, SerializationUtils.toJsonString(appFileIds));
        // The form is put into edit status before its refresh operation is invoked.
        formView.setStatus(OperationStatus.EDIT);
        formView.invokeOperation("refresh");
    }//end of deleteAppFiles

}
