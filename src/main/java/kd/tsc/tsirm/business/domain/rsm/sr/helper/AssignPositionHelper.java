/*
 * Reads standard resumes with their delivery records, turns each one into a PositionAndAddressDto,
 * and derives from those dtos a single assign rule whose keyword is a position name, joined to a
 * city by the ideographic comma when one exists. The data path is getPositionNameAndAddress, then
 * assignPosition, then getRsmAssignRule, then insertRsmAssignRule. insertRsmAssignRule reads a
 * position id that getRsmAssignRule never sets, so it must be filled in between those two calls.
 * The helper also wraps a duplicate check of one resume against one position and a permission
 * check for the current user and org.
 */
package kd.tsc.tsirm.business.domain.rsm.sr.helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.AppMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.tsc.common.vo.BizResult;
import kd.tsc.tsirm.business.domain.rsm.common.mservice.PositionResumeRuleMService;
import kd.tsc.tsirm.business.domain.rsm.sr.entity.PositionAndAddressDto;
import kd.tsc.tsirm.business.domain.rsm.sr.entity.RsmAssignRuleDto;
import kd.tsc.tsirm.business.domain.rsm.sr.service.AddResumeHandleService;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;
import kd.tsc.tsrbs.business.domain.rsm.entity.SaveCandidateResult;
import kd.tsc.tsrbs.common.enums.rsm.RsmAssignTypeEnum;
import kd.tsc.tsrbs.common.utils.EnumUtils;

import org.jetbrains.annotations.Nullable;

public class AssignPositionHelper {
    private static AssignPositionHelper assignPositionHelper = null;

    /**
     * Joins position and city in a keyword; getRsmAssignRule treats its presence in a keyword as
     * the sign that both parts were found.
     */
    private static String COMMA = "、";
    public static final String ASSIGN_POSITION = "2/52S4X1O0ZK";

    /**
     * Query helper bound to the entity tsirm_srrsm; each helper instance holds its own.
     */
    private HRBaseServiceHelper rsmHelper = new HRBaseServiceHelper("tsirm_srrsm");

    private AssignPositionHelper() {
    }

    public static AssignPositionHelper getInstance() {
        if (HRObjectUtils.isEmpty(assignPositionHelper)) {
            return new AssignPositionHelper();
        }
        return assignPositionHelper;
    }

    /**
     * 获取职位和城市
     * @param rsmList 标准简历id集合
     * @return 返回对象（id、number、delivery），按传入id顺序排序
     */
    public DynamicObject[] getPositionNameAndAddress(List<Long> rsmList) {
        String selectProperties = String.join(",", "delivery", "number", "id");
        QFilter qFilter = new QFilter("id", "in", rsmList);
        // 以逗号包围的id串，供 CHARINDEX 按传入顺序排序
        String orderIds = rsmList == null ? "" : rsmList.stream().map(String::valueOf)
                .collect(Collectors.joining(",", ",", ","));
        // The sort expression ranks each row by where ',id,' first appears inside orderIds. For
        // ids [30, 7], orderIds is ',30,7,', so id 30 maps to 1 and id 7 to 4, and rows come back
        // in input order. The surrounding commas keep id 3 from matching inside ',30,'.
        // VARCHAR(19) is wide enough for any positive long.
        return rsmHelper.query(selectProperties, qFilter.toArray(),
                "CHARINDEX(',' || CONVERT(VARCHAR(19),id) || ',' ,'" + orderIds + "')");
    }

    /**
     * 获取职位和城市
     * @param entities 标准简历某些字段（id、number、delivery）
     * @return 返回 PositionAndAddressDto 对象
     */
    public List<PositionAndAddressDto> assignPosition(DynamicObject[] entities) {
        List<PositionAndAddressDto> rsmList = new ArrayList<>(entities.length);
        for (DynamicObject dynamicObject : entities) {
            PositionAndAddressDto assignRuleEmailAndAttachmentDto = new PositionAndAddressDto();
            // Each entity must carry a loaded delivery object, since a null one throws
            // NullPointerException here; the dto's position id is left unset.
            DynamicObject delivery = dynamicObject.getDynamicObject("delivery");
            assignRuleEmailAndAttachmentDto.setTitlePosition(delivery.getString("titleposition"));
            assignRuleEmailAndAttachmentDto.setTitleCity(delivery.getString("titlecity"));
            assignRuleEmailAndAttachmentDto.setAttachPosition(delivery.getString("attachposition"));
            assignRuleEmailAndAttachmentDto.setAttachCity(delivery.getString("attachcity"));
            assignRuleEmailAndAttachmentDto.setRsmID(dynamicObject.getLong("id"));
            assignRuleEmailAndAttachmentDto.setRsmNumber(dynamicObject.getString("number"));

            rsmList.add(assignRuleEmailAndAttachmentDto);
        }

        return rsmList;
    }

    /**
     * 获取分配表配置Dto
     * @param emailAndAttachmentDtoList 读取了 标准简历 字段（id、number、delivery）中相关字段信息
     * @return -- 分配规则组装后的Dto
     */
    public RsmAssignRuleDto getRsmAssignRule(List<PositionAndAddressDto> emailAndAttachmentDtoList) {
        //1、优先获取邮件渠道的 递送表数据，并切割处理
        RsmAssignRuleDto emailTopicRsmAssignRule = getEmailRsmAssignRuleDto(emailAndAttachmentDtoList);
        // A keyword holding the comma means the email source gave both position and city, the
        // strongest match, so it is returned at once without reading the attachment fields.
        if (emailTopicRsmAssignRule != null && emailTopicRsmAssignRule.getKeyword().contains(COMMA))
            return emailTopicRsmAssignRule;
        //2、其次获取附件渠道的 递送表数据，并切割处理
        RsmAssignRuleDto attachmentNameRsmAssignRule = getAttachmentRsmAssignRuleDto(emailAndAttachmentDtoList);
        // Example: if the email dto has position 'Java' but no city, step 1 yields 'Java' and
        // falls through. If the attachment dto has 'Java' and 'Shanghai', this step yields
        // 'Java、Shanghai' and wins.
        if (attachmentNameRsmAssignRule != null && attachmentNameRsmAssignRule.getKeyword().contains(COMMA))
            return attachmentNameRsmAssignRule;
        //3、返回获取到的信息 -- 若未获取到，则返回空
        return emailTopicRsmAssignRule != null ? emailTopicRsmAssignRule : attachmentNameRsmAssignRule;
    }


    @Nullable
    private RsmAssignRuleDto getEmailRsmAssignRuleDto(List<PositionAndAddressDto> emailAndAttachmentDtoList) {
        String keyWord;
        RsmAssignRuleDto rsmAssignRuleDto = new RsmAssignRuleDto();
        rsmAssignRuleDto.setDistributedMode(RsmAssignTypeEnum.EMAIL.getCode());
        // Dtos are scanned in list order and the first one with a non-empty title position
        // decides. Its city is added only if it is also non-empty, entries with a city but no
        // position are skipped, and later dtos are never examined once one matches.
        for (PositionAndAddressDto emailAndAttachment : emailAndAttachmentDtoList) {
            if (HRStringUtils.isNotEmpty(emailAndAttachment.getTitlePosition()) && HRStringUtils.isNotEmpty(emailAndAttachment.getTitleCity())) {
                keyWord = emailAndAttachment.getTitlePosition() + COMMA + emailAndAttachment.getTitleCity();
                rsmAssignRuleDto.setKeyword(keyWord);
                return rsmAssignRuleDto;
            } else if (HRStringUtils.isNotEmpty(emailAndAttachment.getTitlePosition())) {
                keyWord = emailAndAttachment.getTitlePosition();
                rsmAssignRuleDto.setKeyword(keyWord);
                return rsmAssignRuleDto;
            }
        }
        return null;
    }

    @Nullable
    private RsmAssignRuleDto getAttachmentRsmAssignRuleDto(List<PositionAndAddressDto> emailAndAttachmentDtoList) {
        String keyWord;
        RsmAssignRuleDto rsmAssignRuleDto = new RsmAssignRuleDto();
        // Same scan as the email variant, but over the attachment fields, and the rule is tagged
        // with the Attachment mode.
        rsmAssignRuleDto.setDistributedMode(RsmAssignTypeEnum.Attachment.getCode());
        for (PositionAndAddressDto emailAndAttachment : emailAndAttachmentDtoList) {
            if (HRStringUtils.isNotEmpty(emailAndAttachment.getAttachPosition()) && HRStringUtils.isNotEmpty(emailAndAttachment.getAttachCity())) {
                keyWord = emailAndAttachment.getAttachPosition() + COMMA + emailAndAttachment.getAttachCity();
                rsmAssignRuleDto.setKeyword(keyWord);
                return rsmAssignRuleDto;
            } else if (HRStringUtils.isNotEmpty(emailAndAttachment.getAttachPosition())) {
                keyWord = emailAndAttachment.getAttachPosition();
                rsmAssignRuleDto.setKeyword(keyWord);
                return rsmAssignRuleDto;
            }
        }
        return null;
    }

    /**
     * 查重
     * @param rsmId      标准简历id
     * @param positionId 职位id
     * @return 查重结果集合
     */
    public List<SaveCandidateResult> appFileJudgmentRepetition(Long rsmId, Long positionId) {
        // Calls the service with a one-element position list, so the results cover only this
        // resume and position pair; a new service object is built on each call.
        AddResumeHandleService addCandidateService = new AddResumeHandleService();
        return addCandidateService.handleUnAllocatedRsm(rsmId, Collections.singletonList(positionId));
    }

    /**
     * 插入
     * @param rsmAssignRuleDto 映射对象
     * @return 处理结果
     */
    public BizResult insertRsmAssignRule(RsmAssignRuleDto rsmAssignRuleDto) {
        // The stored mode code is mapped back to its enum. The position id is read from the dto
        // and must already be set, because getRsmAssignRule leaves it empty.
        return PositionResumeRuleMService.addOneAfterPositionExist(rsmAssignRuleDto.getPositionId()
                , EnumUtils.getEnumByCode(rsmAssignRuleDto.getDistributedMode(), RsmAssignTypeEnum.class)
                , rsmAssignRuleDto.getKeyword()
        );
    }


    /**
     * 权限检查
     */
    public static boolean checkPermission(String appId, String pageForm, String permissionItem) {
        // The application is looked up by appId in the metadata cache to get its internal id; the
        // user and org come from the current request context.
        int hasPerm = PermissionServiceHelper.checkPermission(Long.valueOf(TSCRequestContext.getUserId()),
                Long.valueOf(TSCRequestContext.getOrgId()), AppMetadataCache.getAppInfo(appId).getId(),
                pageForm, permissionItem);

        // Only a result of exactly 1 counts as granted; any other value returns false.
        if (hasPerm == 1) {
            return true;
        } else {
            return false;
        }
    }

}
