/*
 * Maps resume gender codes to localized labels for display.
 */
package kd.tsc.tsirm.business.domain.appfile.list;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;

public class DicConvertHelper {

    private DicConvertHelper() {

    }

    /**
     * 性别字典转换
     */
    public static Map<String, String> getResumeGender() {
        // A new map is built on every call. HashMap accepts a null key, so a null or empty code
        // maps to an empty label. Any other code not listed yields null from get.
        Map<String,String> resumeGender = new HashMap<>(16);
        resumeGender.put("","");
        resumeGender.put(null,"");
        resumeGender.put("0", ResManager.loadKDString("男", "DicConvertHelper_0", "tsc-tsrbs-business", new Object[0]));
        resumeGender.put("1",ResManager.loadKDString("女", "DicConvertHelper_1", "tsc-tsrbs-business", new Object[0]));
        resumeGender.put("2",ResManager.loadKDString("未知", "DicConvertHelper_2", "tsc-tsrbs-business", new Object[0]));
        return  resumeGender;
    }

}
