/* Stand-in for kd.tsc.tsrbs.business.domain.sms.service.SmsServiceImpl of tsrbs: the SMS host: each message sent is recorded as kind "sms". */
package kd.tsc.tsrbs.business.domain.sms.service;

import kd.stubs.host.Recorder;
import kd.tsc.tsrbs.business.domain.sms.entity.SmsModel;

public class SmsServiceImpl {

    public enum Singleton {
        INSTANCE;

        private final SmsServiceImpl instance = new SmsServiceImpl();

        public SmsServiceImpl getInstance() {
            return instance;
        }
    }

    private SmsServiceImpl() {
    }

    public void sendSms(SmsModel sms) {
        Recorder.record("sms", "phone", sms.getPhone(), "title", sms.getTitle(), "content", sms.getContent(),
                "user", sms.getOptUserId());
    }
}
