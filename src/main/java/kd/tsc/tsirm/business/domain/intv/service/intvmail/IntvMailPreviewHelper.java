/*
 * Builds one candidate-facing notification bean from content that has already been rendered.
 * getInterviewMailSendBean always sets the candidate id and role. It fills the mail fields only
 * when the notice model enables candidate email, and the SMS fields only when it enables candidate
 * SMS. The class also holds a holder-based singleton and a logger, neither of which the builder
 * uses.
 */
package kd.tsc.tsirm.business.domain.intv.service.intvmail;

import com.google.common.collect.Lists;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.tsc.tsirm.common.entity.intv.intvmail.InterviewMailSendBean;
import kd.tsc.tsirm.common.entity.intv.intvmail.InterviewNoticeModel;
import kd.tsc.tsirm.common.enums.intv.InterviewMailRol;

import org.jetbrains.annotations.NotNull;
import org.jsoup.nodes.Document;

public class IntvMailPreviewHelper {
    @NotNull
    public static InterviewMailSendBean getInterviewMailSendBean(String interviewTheme,
                                                                 InterviewNoticeModel noticeType,
                                                                 long candidateId,
                                                                 Document mailContentParse,
                                                                 String smsContent,
                                                                 String email,
                                                                 String phone) {

        // If neither flag is set, the bean carries only the id and role. noticeType must be
        // non-null.
        InterviewMailSendBean interviewMailSendBean = new InterviewMailSendBean();
        interviewMailSendBean.setId(candidateId);
        interviewMailSendBean.setInterviewMailRol(InterviewMailRol.CANDIDATE);
        if (noticeType.isEmailCandidate()) {
            interviewMailSendBean.setMailTheme(interviewTheme);
            // Document.toString renders the parsed HTML back to a string, so mailContentParse must
            // be non-null when email is enabled.
            interviewMailSendBean.setMailContent(mailContentParse.toString());
            // The receiver list always holds exactly the one given address.
            interviewMailSendBean.setReceiver(Lists.newArrayList(email));
        }
        if (noticeType.isSmsCandidate()) {
            interviewMailSendBean.setSmsContent(smsContent);
            interviewMailSendBean.setPhone(phone);
        }
        return interviewMailSendBean;
    }

    /**
     * Holder idiom: the instance is created lazily on the first getInstance call.
     */
    private static class IntvMailPreviewHelperHolder {
        private static final IntvMailPreviewHelper INSTANCE = new IntvMailPreviewHelper();
    }

    private IntvMailPreviewHelper() {
    }

    public static IntvMailPreviewHelper getInstance() {
        return IntvMailPreviewHelperHolder.INSTANCE;
    }

    public static final Log log = LogFactory.getLog(IntvMailPreviewHelper.class);

}
