/*
 * Helper for the private talent-pool side of the management forms, obtained only through
 * getInstance because the constructor is private. It copies the sharer lists held in the view's
 * page cache into an OperateOption. It opens a modal user picker that hides users already chosen
 * and the current user. It also narrows the parent-pool picker to type B pools created by the
 * current user, under a recruitment-type condition from the page parameter, while always admitting
 * pool 1030.
 */
package kd.tsc.tsirm.business.domain.talentpool.service;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.tsc.tsirm.common.constants.talentpool.UserDto;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

public class TalentPoolMgtPriHelper extends TalentPoolMgtHelper {

    public static TalentPoolMgtPriHelper getInstance() {
        return new TalentPoolMgtPriHelper();
    }

    private TalentPoolMgtPriHelper() {
    }

    /**
     * Forwards the cached values under the same variable names without parsing them, so the
     * operation receives them in whatever format the form stored under these page cache keys.
     */
    public OperateOption createOperateOption(IFormView view) {
        OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("sharers", view.getPageCache().get("sharers"));
        operateOption.setVariableValue("deleteSharers", view.getPageCache().get("deleteSharers"));
        return operateOption;
    }

    public void showSharerWindowForm(IFormView view, IFormPlugin plugin) {
        ListShowParameter listShowParameter = new ListShowParameter();
        StyleCss css = new StyleCss();
        css.setWidth("960px");
        css.setHeight("580px");

        listShowParameter.getOpenStyle().setInlineStyleCss(css);
        listShowParameter.setShowTitle(false);
        listShowParameter.setLookUp(true);
        listShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        listShowParameter.setBillFormId("bos_user");
        listShowParameter.setFormId("bos_usertreelistf7");
        listShowParameter.setShowUsed(true);
        listShowParameter.setShowApproved(true);
        listShowParameter.setHasRight(true);
        // The action id "sharer" lets the plugin tell this picker's close event apart from its
        // other callbacks.
        listShowParameter.setCloseCallBack(new CloseCallBack(plugin, "sharer"));
        // Collects the ids of users already in the cached sharer list, then adds the current user
        // so the owner can never be picked as a sharer. Example: cached sharers 5 and 9 with
        // current user 3 give the filter id not in (5, 9, 3).
        List<Long> sharers = getUsers(view, UserDto.class, "sharers").stream().map(UserDto::getId).collect(Collectors.toList());
        sharers.add(TSCRequestContext.getUserId());
        //选择共享,所有人不需要选出去，过滤掉
        QFilter qFilter = new QFilter("id", "not in", sharers);
        listShowParameter.getListFilterParameter().setFilter(qFilter);
        view.showForm(listShowParameter);
    }

    public void beforeF7SelectParent(BeforeF7SelectEvent beforeF7SelectEvent, IFormView view) {
        ListShowParameter formShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
        formShowParameter.setShowTitle(false);
        QFilter defaultFilter = getDefaultFilter(view);
        // The or is added after the default filter is built, so pool 1030 is offered whatever its
        // creator or recruitment type.
        defaultFilter.or(TalentPoolMgtQFilterHelper.getQFilterByID(1030L));
        formShowParameter.getListFilterParameter().setFilter(defaultFilter);
        formShowParameter.setCaption(TalentPoolMgtEnum.TPM_7.getValue());
    }

    /**
     * Requires pooltype B and the current user as creator, then ANDs the recruitment-type
     * condition built from the page parameter. Passing oneSelf false makes that condition match
     * the recrutyp field rather than the pool's own id.
     */
    public static QFilter getDefaultFilter(IFormView view) {
        QFilter qFilter = TalentPoolMgtQFilterHelper.privateTalentPoolQFilter();
        String pageParam = TalentPoolMgtHelper.getInstance().getPageParam(view);
        qFilter.and(TalentPoolMgtQFilterHelper.getRecrutypQFilter(pageParam, false));
        return qFilter;
    }
}
