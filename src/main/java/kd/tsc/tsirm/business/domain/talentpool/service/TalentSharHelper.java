/*
 * Keeps the records that share a talent pool with users, stored in the "tsirm_sharer" entity, and
 * supports the forms that edit them. On the form side, setSharerMessage fills the "entryentity"
 * card entry from a sharer list. deleteUser removes a row and keeps the page-cache JSON lists
 * "sharers" and "deleteSharers" in step with it. saveSharer takes JSON lists of those same shapes
 * inside an operation transaction: it first deletes the listed users for the pool, then inserts
 * any users the pool does not already store. The remaining methods query sharers, format sharer
 * names for a list column, open the sharer modal and remove every sharer of the given pools.
 */
package kd.tsc.tsirm.business.domain.talentpool.service;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.common.constants.talentpool.UserDto;

public class TalentSharHelper {

    /**
     * Every query, save and delete in this class goes through this one static helper bound to
     * "tsirm_sharer".
     */
    public static final HRBaseServiceHelper sharerServiceHelper = new HRBaseServiceHelper("tsirm_sharer");
    private static final TalentSharHelper TALENT_SHAR_HELPER = new TalentSharHelper();
    /**
     * Close-callback key passed by showMoreHeader, so the calling plugin can tell when the sharer
     * modal closes.
     */
    public static final String MORE_USER_HEADER = "more_user_header";

    public static TalentSharHelper getInstance() {
        return TALENT_SHAR_HELPER;
    }

    /**
     * A null filter falls back to enableFilter() and null fields fall back to selectProperties();
     * orderBys is passed on unchanged.
     */
    public static DynamicObject[] querySharPool(String queryFields, QFilter filters, String orderBys) {
        filters = filters == null ? TalentPoolMgtQFilterHelper.enableFilter() : filters;
        queryFields = queryFields == null ? selectProperties() : queryFields;
        return sharerServiceHelper.query(queryFields, filters.toArray(), orderBys);
    }

    /**
     * Produces "id,shartime,user,talentpool".
     */
    public static String selectProperties() {
        return String.join(",", "id",
                "shartime", "user", "talentpool");

    }

    /**
     * Only the first data entity's id is used as the pool, and an empty entity array fails at that
     * index. Deletions run before the duplicate check below, so a user who is both removed and
     * re-added in one call is deleted and then stored again as a new row with a new id.
     */
    public void saveSharer(EndOperationTransactionArgs eot, String sharers, String deleteSharers) {
        DynamicObject[] dataEntities = eot.getDataEntities();
        long talentPoolId = dataEntities[0].getLong("id");
        if (HRStringUtils.isNotEmpty(deleteSharers)) {
            List<Long> deleteSharerList = SerializationUtils.fromJsonStringToList(deleteSharers, Long.class);
            if (deleteSharerList.size() > 0) {
                // The pool condition limits the delete to this pool's rows, so the same users stay
                // shared on other pools.
                QFilter deleteFilter = new QFilter("user", "in", deleteSharerList);
                deleteFilter.and(new QFilter("talentpool", "=", talentPoolId));
                sharerServiceHelper.deleteByFilter(deleteFilter.toArray());
            }
        }

        if (HRStringUtils.isNotEmpty(sharers)) {
            //先判断人员是否已经共享
            QFilter querySharFilter = new QFilter("talentpool", "=", talentPoolId);
            DynamicObject[] query = sharerServiceHelper.query(TalentSharHelper.selectProperties(),
                     querySharFilter.toArray());
            // Holds the users already stored for this pool after the deletions above; the filter
            // below compares against it.
            List<Long> querySharers = new ArrayList<>(query.length);
            for(DynamicObject dynamicObject : query){
                querySharers.add(dynamicObject.getLong("user.id"));
            }

            List<UserDto> sharerList = SerializationUtils.fromJsonStringToList(sharers, UserDto.class);
            // Example: stored users {5, 7} and incoming [5, 9] leave newSharer = [9].
            List<UserDto> newSharer = sharerList.stream().filter(user -> !querySharers.contains(user.getId())).collect(Collectors.toList());
            DynamicObject[] dynamicObjects = new DynamicObject[newSharer.size()];

            // One id is generated per new row in a single batch; with no new users, both arrays
            // are empty and an empty array is saved.
            long[] longIDs = ID.genLongIds(newSharer.size());
            // Every row from this call gets the same share time.
            Date nowDate = new Date();
            for (int i = 0 ; i < newSharer.size(); i++){
                DynamicObject dynamicObject = sharerServiceHelper.generateEmptyDynamicObject();
                dynamicObject.set("id",longIDs[i]);
                dynamicObject.set("talentpool",talentPoolId);
                dynamicObject.set("user",newSharer.get(i).getId());
                dynamicObject.set("shartime",nowDate);
                dynamicObjects[i] = dynamicObject;
            }
            sharerServiceHelper.save(dynamicObjects);
        }
    }

    /**
     * Returns only the user field of each sharer of the pool, ordered by record id.
     */
    public static DynamicObject[] selectShare(Long talentPoolID) {
        QFilter qFilterShare = new QFilter("talentpool", "=", talentPoolID);
        return sharerServiceHelper.query("user", qFilterShare.toArray(), "id");
    }

    /**
     * 执行删行方法
     *
     */
    public void deleteUser(AbstractFormPlugin afp, IFormView view, IDataModel model) {
        // Only the first selected card row is removed, even when several rows are selected.
        CardEntry cardEntry = (CardEntry) afp.getControl("entryentity");
        int[] selectRows = cardEntry.getSelectRows();
        if (selectRows.length == 0) {
            return;
        }
        IFormView parentView = view;
        List<UserDto> sharerList = TalentPoolMgtHelper.getUsers(parentView, UserDto.class, "sharers");
        DynamicObject dataEntity = model.getDataEntity(true);
        DynamicObjectCollection entry = dataEntity.getDynamicObjectCollection("entryentity");
        // The row's "id" field holds the user id that setSharerMessage wrote, so it matches
        // UserDto.getId() and the stored user.
        long row = entry.get(selectRows[0]).getLong("id");

        sharerList.removeIf(next -> next.getId().equals(row));

        // The row is removed from the model first; the two cache lists below are then rewritten as
        // JSON on the same view.
        model.deleteEntryRow("entryentity", selectRows[0]);
        parentView.getPageCache().put("sharers", SerializationUtils.toJsonString(sharerList));

        List<Long> deleteSharers = TalentPoolMgtHelper.getUsers(parentView, Long.class, "deleteSharers");
        // Queuing the id in "deleteSharers" is what lets a later save delete the stored record for
        // this user.
        deleteSharers.add(row);
        parentView.getPageCache().put("deleteSharers", SerializationUtils.toJsonString(deleteSharers));
        view.updateView();
    }


    /**
     * An empty list changes nothing and leaves "labelap" untouched. Otherwise count rows are
     * created in one batch, and row i gets the picture, name and id of sharerList[i].
     */
    public void setSharerMessage(List<UserDto> sharerList, IDataModel dataModel, IFormView formView) {
        int count = sharerList.size();
        if (count > 0) {
            if (formView != null) {
                formView.setVisible(Boolean.TRUE, "labelap");
            }
            dataModel.batchCreateNewEntryRow("entryentity", count);
            for (int i = 0; i < count; i++) {
                dataModel.setValue("picturefield", sharerList.get(i).getPictureUrl(), i);
                dataModel.setValue("name", sharerList.get(i).getName(), i);
                dataModel.setValue("id", sharerList.get(i).getId(), i);
            }
        }
    }

    /**
     * Applies only to the "sharer" column. It runs one query per list row and joins the names with
     * ";", so users Ann and Bob give "Ann;Bob;". A pool with no sharers keeps its default display
     * value.
     */
    public void packageSharData(PackageDataEvent pde) {

        AbstractColumnDesc columnDesc = (AbstractColumnDesc) pde.getSource();
        String fieldKey = columnDesc.getFieldKey();
        if (HRStringUtils.equals("sharer", fieldKey)) {
            long id = pde.getRowData().getLong("id");
            DynamicObject[] shares = selectShare(id);
            if(shares.length > 0) {
                StringBuilder sharerName = new StringBuilder();
                for(DynamicObject share : shares){
                    sharerName.append(share.getString("user.name"));
                    sharerName.append(";");
                }
                pde.setFormatValue(sharerName);
            }
        }
    }
    /**
     * Opens "tsirm_sharer_window" as a modal, with caption TPM_26 and a close callback on the
     * plugin under MORE_USER_HEADER.
     */
    public void showMoreHeader(AbstractFormPlugin afp, IFormView view) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("tsirm_sharer_window");
        OpenStyle openStyle = formShowParameter.getOpenStyle();
        openStyle.setShowType(ShowType.Modal);
        formShowParameter.setCaption(TalentPoolMgtEnum.TPM_26.getValue());
        formShowParameter.setCloseCallBack(new CloseCallBack(afp, MORE_USER_HEADER));
        view.showForm(formShowParameter);
    }
    /**
     * Deletes every sharer record of the given pools in one call; an empty array skips the delete.
     */
    public void delUserByTpmID(DynamicObject[] dataEntities) {
        List<Long> tpmIDList = new ArrayList<>(dataEntities.length);
        for(DynamicObject dynamicObject : dataEntities){
            tpmIDList.add(dynamicObject.getLong("id"));
        }
        if(tpmIDList.size()>0) {
            QFilter deleteFilter = new QFilter("talentpool", "in", tpmIDList);
            sharerServiceHelper.deleteByFilter(deleteFilter.toArray());
        }
    }

}
