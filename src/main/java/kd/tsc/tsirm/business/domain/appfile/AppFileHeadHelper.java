/*
 * Fills the header of an application-file form and opens a position view. setHeadInfo writes the
 * resume info, position and organisation names, record number and current recruitment stage-status
 * text into labels on the plugin's view. setPicVisible sets each file-status icon from its own
 * status check, hides the similar-resume icon and shows a gray or blue lock icon taken from the
 * flow-lock data. openInterviewerPositionForm opens the position view in a new main tab. The
 * public constants are control keys on that form.
 */
package kd.tsc.tsirm.business.domain.appfile;

import com.google.common.collect.Lists;

import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.tsc.tsirm.common.constants.appfile.AppFileFlowLockStatusEnum;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;
import kd.tsc.tsrbs.business.domain.rsm.common.RsmCommonService;

public class AppFileHeadHelper {
    public static final String KEY_STDRESENTRYPIC = "stdresentrypic";
    public static final String KEY_LBLCURLINKSTATUS = "lblcurlinkstatus";
    public static final String LABEL_POSITION = "lblposname";
    public static final String KEY_SIMILARIMG = "similarimg";
    public static final String KEY_GRAYLOCKPIC = "graylockpic";
    public static final String KEY_BLUELOCKPIC = "bluelockpic";
    public static final String KEY_BLACKLIST_ICON = "blacklisticon";
    public static final String KEY_ELIMINATEDPIC = "eliminatedpic";
    public static final String KEY_INVALIDPIC = "invalidpic";
    public static final String KEY_INPROCESSPIC = "inprocesspic";
    public static final String KEY_TBEMPPIC = "tbemppic";
    public static final String KEY_EMPEDPIC = "empedpic";
    public static final String KEY_ENDEMPPIC = "endemppic";

    /**
     * Nothing is done for a null record; resume info goes through an instance method, so a new
     * helper instance is created just for that call.
     */
    public static void setHeadInfo(DynamicObject appFile, AbstractFormPlugin plugin){
        if(appFile != null) {
            AppFileHeadHelper headHelper = new AppFileHeadHelper();
            headHelper.initAppResInfo(appFile.getDynamicObject("appres"), plugin.getView());
            DynamicObject position = appFile.getDynamicObject("position");
            initPositionInfo(position, plugin);
            Label lblNumber = plugin.getControl("lblnumber");
            lblNumber.setText(appFile.getString("number"));
            //招聘阶段状态
            DynamicObject recruStg = appFile.getDynamicObject("recrustg");
            DynamicObject recruStat = appFile.getDynamicObject("recrustat");
            // The stage-status label is set only when a stage exists; a stage named "Interview"
            // with status "Passed" shows "Interview-Passed", and a missing status puts the
            // localized none text after the dash.
            if (recruStg != null) {
                Label lblLinkStatus = plugin.getControl("lblcurlinkstatus");
                String recruStatName = recruStat == null ?  ResManager.loadKDString("无", "AppFileHeadPlugin_0", "tsc-tsirm-formplugin", new Object[0]) : recruStat.getString("name");
                lblLinkStatus.setText(String.format("%s-%s", recruStg.getString("name"), recruStatName));
            }
        }
    }

    /**
     * A null position skips the block, leaving the position labels untouched; a missing create or
     * admin organisation shows the localized none text in its label.
     */
    private static void initPositionInfo(DynamicObject position, AbstractFormPlugin plugin) {
        if (position != null) {
            //无
            String nothing = ResManager.loadKDString("无", "AppFileHeadPlugin_0", "tsc-tsirm-formplugin", new Object[0]);
            Label lblPosName =plugin.getControl(LABEL_POSITION);
            lblPosName.setText(position.getString("name"));
            Label lblPosBUName =plugin.getControl("lblposbuname");
            DynamicObject useOrg = position.getDynamicObject("createorg");
            String useOrgName;
            if (useOrg == null) {
                useOrgName = nothing;
            } else {
                useOrgName = useOrg.getString("name");
            }
            lblPosBUName.setText(useOrgName);

            Label lblAdmin = plugin.getControl("lbladmin");
            DynamicObject adminOrg = position.getDynamicObject("adminorg");
            String adminOrgName;
            if (adminOrg == null) {
                adminOrgName = nothing;
            } else {
                adminOrgName = adminOrg.getString("name");
            }
            lblAdmin.setText(adminOrgName);
        }
    }

    public void initAppResInfo(DynamicObject appRes,IFormView view){
        RsmCommonService.initAppResInfo(appRes, view);
    }

    /**
     * 打开简历库-岗位界面
     * @param iFormView 当前页面对象
     * @param positionId 岗位ID
     */
    public static void openInterviewerPositionForm(IFormView iFormView,long positionId,String positionName){
        //打开简历库-岗位界面（新开页签）
        BaseShowParameter baseShowParameter = new BaseShowParameter();
        baseShowParameter.setFormId("tsirm_position_view");
        baseShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        baseShowParameter.setStatus(OperationStatus.VIEW);

        // The position id goes into the custom params as a string and is also set as the primary
        // key of the shown form.
        baseShowParameter.setCustomParam("positionId", String.valueOf(positionId));
        baseShowParameter.setCustomParam("posInterviewerForm",true);
        //设置页签名称
        baseShowParameter.setCaption(positionName);
        baseShowParameter.setPkId(positionId);
        //重复点击一个页签，只允许打开一次
        StringBuilder pageId = new StringBuilder(String.valueOf(TSCRequestContext.getUserId()));
        pageId.append(positionId);
        pageId.append(iFormView.getPageId());
        baseShowParameter.setPageId(pageId.toString());
        iFormView.showForm(baseShowParameter);
    }

    public static void setPicVisible(AbstractFormPlugin plugin, DynamicObject appFile){
        if(appFile != null) {
            setFileStatusPicVisible(plugin, appFile);
            //处理流程锁图标
            showFlowStatusPic(plugin, appFile);
        }
    }

    private static void setFileStatusPicVisible(AbstractFormPlugin plugin,DynamicObject appFile){
        String fileStatus = appFile.getString("filestatus");
        // Each icon's visibility follows its own check on filestatus, so every icon is set on each
        // call, and the similar-resume icon is always hidden.
        plugin.getView().setVisible(AppFileHelper.isOut(fileStatus),new String[]{KEY_ELIMINATEDPIC});
        plugin.getView().setVisible(AppFileHelper.isInvalid(fileStatus),new String[]{KEY_INVALIDPIC});
        plugin.getView().setVisible(AppFileHelper.isInProcess(fileStatus),new String[]{KEY_INPROCESSPIC});
        plugin.getView().setVisible(AppFileHelper.isToBeEmployed(fileStatus),new String[]{KEY_TBEMPPIC});
        plugin.getView().setVisible(AppFileHelper.isEmployed(fileStatus),new String[]{KEY_EMPEDPIC});
        plugin.getView().setVisible(AppFileHelper.isEndEmployed(fileStatus),new String[]{KEY_ENDEMPPIC});
        plugin.getView().setVisible(Boolean.FALSE,new String[]{KEY_SIMILARIMG});
    }

    private static void showFlowStatusPic(AbstractFormPlugin plugin,DynamicObject appFile){
        // Flow-lock data is fetched for a one-element list and read back by this record's id.
        Map<Long, String> flowLockData = AppFileFlowLockHelper.getFlowLockData(Lists.newArrayList(appFile));
        String flowLockStatus = flowLockData.get(appFile.getLong("id"));
        // Both lock icons are hidden first, so a status that is neither gray nor blue, or no entry
        // for this id, leaves both hidden; at most one is then shown.
        plugin.getView().setVisible(Boolean.FALSE,new String[]{KEY_GRAYLOCKPIC,KEY_BLUELOCKPIC});
        if(AppFileFlowLockStatusEnum.GRAY_LOCK.getStatus().equals(flowLockStatus)){
            plugin.getView().setVisible(Boolean.TRUE,new String[]{KEY_GRAYLOCKPIC});
        }else if(AppFileFlowLockStatusEnum.BLUE_LOCK.getStatus().equals(flowLockStatus)){
            plugin.getView().setVisible(Boolean.TRUE,new String[]{KEY_BLUELOCKPIC});
        }
    }


}
