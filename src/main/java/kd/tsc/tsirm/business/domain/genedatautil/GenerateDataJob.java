/*
 * Builds a batch of test recruitment positions, one for each index from start (inclusive) to end
 * (exclusive), each paired with a position-management record, and saves both batches when run.
 * Shared reference data is loaded once by fixed id and attached to every record: an organization,
 * an admin organization, a recruitment type and a requirement process. All records are built in
 * memory first. The positions are then saved and committed in one operation, followed by the
 * management records, which refer to the positions by id.
 */
package kd.tsc.tsirm.business.domain.genedatautil;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.id.ID;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class GenerateDataJob implements Runnable {
    private int start;
    private int end;
    /**
     * The range is half-open. end must not be smaller than start, since both arrays are sized
     * end-start; equal values give empty batches.
     */
    public GenerateDataJob(int start,int end) {
        this.start=start;
        this.end=end;
    }

    @Override
    public void run() {

        // 获取辅助实体数据对象
        HRBaseServiceHelper positionHelper = new HRBaseServiceHelper("tsirm_position");
        HRBaseServiceHelper positionMngHelper = new HRBaseServiceHelper("tsirm_positionmanage");
        DynamicObject[] positionDys = new DynamicObject[end-start];
        DynamicObject[] positionMngDys = new DynamicObject[end-start];

        //获取基础数据
        HRBaseServiceHelper orgHelper=HRBaseServiceHelper.create("bos_org");
        HRBaseServiceHelper adminOrgHelper=HRBaseServiceHelper.create("haos_adminorghr");
        HRBaseServiceHelper recrutypHelper=HRBaseServiceHelper.create("hbss_recrutyp");
        HRBaseServiceHelper rqmtprocHelper=HRBaseServiceHelper.create("tsrbd_rqmtproc");

        DynamicObject orgDy = orgHelper.loadSingle(100000L);
        DynamicObject adminOrgDy=adminOrgHelper.loadSingle(100000L);
        DynamicObject recrutypDY=recrutypHelper.loadSingle(1030L);
        DynamicObject rqmtprocDy=rqmtprocHelper.loadSingle(1020L);

        // Read once, so every name in one run shares the same timestamp prefix and differs only by
        // the index suffix, e.g. _0, _1.
        long currentTimeMillis = System.currentTimeMillis();

        for(int i=start;i<end;i++) {
            //初始化实体数据
            DynamicObject positionDy = positionHelper.generateEmptyDynamicObject();
            DynamicObject positionMngDy = positionMngHelper.generateEmptyDynamicObject();

            //赋值
            long positionId = ID.genLongId();
            // The id is generated here rather than on save, so the management record below can
            // point at it before either record is stored.
            positionDy.set("id", positionId);
            positionDy.set("createorg", orgDy);
            positionDy.set("adminorg", adminOrgDy);
            positionDy.set("reccategory", recrutypDY);
            positionDy.set("name", currentTimeMillis + "_开发-工具生成_" + i);
            positionDy.set("recruitnum", 1);
            positionDy.set("posrespon", "开发");
            positionDy.set("anoposrequirement", "两年开发经历");
            DynamicObjectCollection adminOrgColl = new DynamicObjectCollection();
            // The entry row is created from the adminorgs collection's own row type so its fields
            // match, and it points at the same id 100000 as the single adminorg value.
            DynamicObject adminOrgsDy = new DynamicObject(positionDy.getDynamicObjectCollection("adminorgs").getDynamicObjectType());
            adminOrgsDy.set("fbasedataid", 100000L);
            adminOrgColl.add(adminOrgsDy);
            positionDy.set("adminorgs", adminOrgColl);

            positionMngDy.set("position", positionId);
            positionMngDy.set("recruproc", rqmtprocDy);

            // Offset by start so the arrays fill from slot 0; for start 5 and end 8, indices 5..7
            // go to slots 0..2.
            positionDys[i-start] = positionDy;
            positionMngDys[i-start] = positionMngDy;


        }

        //生成职位
        OperationServiceHelper.executeOperate("saveandcommit", "tsirm_position",
                positionDys, OperateOption.create());

        //生成职位管理
        OperationServiceHelper.executeOperate("savewithoutvalidator", "tsirm_positionmanage",
                positionMngDys, OperateOption.create());

    }
}
