/* Stand-in for kd.tsc.tsrbs.business.domain.rsm.entity.LanguagesSkills of tsrbs: one language ability of a parsed resume. */
package kd.tsc.tsrbs.business.domain.rsm.entity;

import java.io.Serializable;

public class LanguagesSkills implements Serializable {

    private static final long serialVersionUID = 1L;

    private String languageName;
    private String langCertScore;
    private String listAndSpkAbl;
    private String literacy;

    public String getLanguageName() {
        return languageName;
    }

    public String getLangCertScore() {
        return langCertScore;
    }

    public String getListAndSpkAbl() {
        return listAndSpkAbl;
    }

    public String getLiteracy() {
        return literacy;
    }
}
