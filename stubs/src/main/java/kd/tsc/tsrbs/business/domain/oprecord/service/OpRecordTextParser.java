/*
 * Stand-in for kd.tsc.tsrbs.business.domain.oprecord.service.OpRecordTextParser of tsrbs: fills an
 * operation-record definition's text template ("{name}" places) with the record's parameters; a place
 * without a parameter stays empty.
 */
package kd.tsc.tsrbs.business.domain.oprecord.service;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.tsc.tsrbs.common.enums.OpDefEnum;

public class OpRecordTextParser {

    private static final OpRecordTextParser INSTANCE = new OpRecordTextParser();

    private static final Pattern PLACE = Pattern.compile("\\{(\\w+)}");

    private OpRecordTextParser() {
    }

    public static OpRecordTextParser getInstance() {
        return INSTANCE;
    }

    public String parseOprText(Map<String, String> params, OpDefEnum opDef) {
        String template = opDef.getText() != null ? opDef.getText() : opDef.getName();
        Matcher m = PLACE.matcher(template);
        StringBuffer text = new StringBuffer();
        while (m.find()) {
            String value = params == null ? null : params.get(m.group(1));
            m.appendReplacement(text, Matcher.quoteReplacement(value == null ? "" : value));
        }
        m.appendTail(text);
        return text.toString();
    }
}
