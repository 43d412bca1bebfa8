/* Stand-in for kd.hr.hbp.bussiness.cert.HRBizCertSignHelper of Kingdee HR platform: signs licence rows (SHA-256 hex of data and salt). */
package kd.hr.hbp.bussiness.cert;

import org.apache.commons.codec.digest.DigestUtils;

public class HRBizCertSignHelper {

    private HRBizCertSignHelper() {
    }

    public static String getSignData(String data, String salt) {
        return DigestUtils.sha256Hex((data == null ? "" : data) + (salt == null ? "" : salt));
    }
}
