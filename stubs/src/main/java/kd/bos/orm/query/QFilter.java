/*
 * Stand-in for kd.bos.orm.query.QFilter of Kingdee Cosmic platform: a query condition evaluated in
 * memory against the store's rows. Conditions chain with and/or, left to right; a dotted path
 * navigates references and entries (a row matches when one entry row does); numbers, texts, booleans
 * and dates are compared after coercion. QFilter.of parses "a = ? and b in (?, ?)" expressions and
 * QFilter.sqlExpress takes its values from a raw SQL sub-query run by the store's SQL hand-over, once
 * per select of the store (prepare).
 */
package kd.bos.orm.query;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.stubs.store.Paths;
import kd.stubs.store.SqlBridge;

public class QFilter implements Serializable {

    private static final long serialVersionUID = 1L;

    private String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> nests = new ArrayList<>();
    private final List<Boolean> nestIsAnd = new ArrayList<>();
    private String sql;
    /** The property when it is a number literal ("1 = 1"), else null. */
    private BigDecimal literal;
    /** The sub-query's values as {@link #prepare()} ran it; meaningful when {@code prepared}. */
    private transient Object sqlValues;
    private transient boolean prepared;
    /** The last like pattern and its regex. */
    private transient String likeSource;
    private transient Pattern likeRegex;

    public QFilter(String property, String cp, Object value) {
        setProperty(property == null ? "" : property.trim());
        this.cp = cp == null ? "=" : cp.trim().toLowerCase(Locale.ROOT).replaceAll("\\s+", " ");
        this.value = value;
    }

    private void setProperty(String property) {
        this.property = property;
        this.literal = property.matches("-?\\d+(\\.\\d+)?") ? new BigDecimal(property) : null;
    }

    public QFilter(String property, String cp) {
        this(property, cp, null);
    }

    public static QFilter sqlExpress(String property, String cp, String sql) {
        QFilter f = new QFilter(property, cp, null);
        f.sql = sql;
        return f;
    }

    public static QFilter isNotNull(String property) {
        return new QFilter(property, QCP.is_notnull);
    }

    /** Parses an expression such as "a = ? and (b in (?, ?) or c is null)". */
    public static QFilter of(String expression, Object... params) {
        return new ExprParser(expression, params).parse();
    }

    /** Points the condition at another property. */
    public void __setProperty(String property) {
        setProperty(property);
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    public QFilter and(QFilter filter) {
        if (filter != null) {
            nests.add(filter);
            nestIsAnd.add(Boolean.TRUE);
        }
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        if (filter != null) {
            nests.add(filter);
            nestIsAnd.add(Boolean.FALSE);
        }
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    public QFilter copy() {
        QFilter f = new QFilter(property, cp, value);
        f.sql = sql;
        for (int i = 0; i < nests.size(); i++) {
            f.nests.add(nests.get(i).copy());
            f.nestIsAnd.add(nestIsAnd.get(i));
        }
        return f;
    }

    /**
     * Runs the sqlExpress sub-queries of this filter and of its nested ones, once for the rows a query is
     * about to test (the store's select prepares its filters on every select).
     */
    public void prepare() {
        if (sql != null) {
            sqlValues = querySql();
            prepared = true;
        }
        for (QFilter f : nests) {
            f.prepare();
        }
    }

    private Object querySql() {
        return SqlBridge.queryColumn(sql.trim().replaceAll("(?s)^\\(\\s*(.*)\\s*\\)$", "$1"));
    }

    /** True when the row passes every filter (null filters are skipped). */
    public static boolean test(DynamicObject row, QFilter... filters) {
        if (filters != null) {
            for (QFilter f : filters) {
                if (f != null && !f.test(row)) {
                    return false;
                }
            }
        }
        return true;
    }

    public boolean test(DynamicObject row) {
        boolean result = testSelf(row);
        for (int i = 0; i < nests.size(); i++) {
            result = nestIsAnd.get(i) ? result && nests.get(i).test(row) : result || nests.get(i).test(row);
        }
        return result;
    }

    /** Whether this condition (with its nested ones) reads a path that starts with {@code head}. */
    public boolean uses(String head) {
        String p = property.toLowerCase(Locale.ROOT);
        if (p.equals(head) || p.startsWith(head + ".")) {
            return true;
        }
        for (QFilter f : nests) {
            if (f.uses(head)) {
                return true;
            }
        }
        return false;
    }

    private boolean testSelf(DynamicObject row) {
        if (property.isEmpty()) {
            return true;
        }
        Object target = sql == null ? value : prepared ? sqlValues : querySql();
        List<Object> candidates;
        if (literal != null) {
            candidates = Collections.singletonList(literal);
        } else {
            candidates = new ArrayList<>();
            Paths.collect(row, property, candidates);
        }
        boolean negative = cp.equals("!=") || cp.equals("<>") || cp.startsWith("not ") || cp.equals("is not null");
        if (negative) {
            for (Object c : candidates) {
                if (!compare(c, cp, target)) {
                    return false;
                }
            }
            return true;
        }
        for (Object c : candidates) {
            if (compare(c, cp, target)) {
                return true;
            }
        }
        return false;
    }

    private boolean compare(Object rowValue, String cp, Object target) {
        switch (cp) {
            case "=":
                return Paths.eq(rowValue, target);
            case "!=":
            case "<>":
                return !Paths.eq(rowValue, target);
            case ">":
                return Paths.order(rowValue, target) > 0;
            case ">=":
                return Paths.order(rowValue, target) >= 0;
            case "<":
                return Paths.order(rowValue, target) < 0;
            case "<=":
                return Paths.order(rowValue, target) <= 0;
            case "in":
                return in(rowValue, target);
            case "not in":
                return !in(rowValue, target);
            case "like":
                return like(rowValue, target);
            case "not like":
                return !like(rowValue, target);
            case "is null":
                return isNull(rowValue);
            case "is not null":
                return !isNull(rowValue);
            case "ftlike":
                return target != null && rowValue != null
                        && String.valueOf(Paths.normalize(rowValue)).contains(String.valueOf(Paths.normalize(target)).replace("%", ""));
            default:
                throw new IllegalArgumentException("QFilter: unknown operator " + cp);
        }
    }

    private static boolean isNull(Object v) {
        Object n = Paths.normalize(v);
        return n == null || (n instanceof String && ((String) n).trim().isEmpty());
    }

    private static boolean in(Object rowValue, Object target) {
        for (Object t : Paths.values(target)) {
            if (Paths.eq(rowValue, t)) {
                return true;
            }
        }
        return false;
    }

    private boolean like(Object rowValue, Object target) {
        if (target == null) {
            return false;
        }
        String s = rowValue == null ? "" : String.valueOf(Paths.normalize(rowValue));
        String pattern = String.valueOf(Paths.normalize(target));
        if (!pattern.equals(likeSource)) {
            StringBuilder regex = new StringBuilder();
            for (char c : pattern.toCharArray()) {
                if (c == '%') {
                    regex.append(".*");
                } else if (c == '_') {
                    regex.append('.');
                } else {
                    regex.append(Pattern.quote(String.valueOf(c)));
                }
            }
            likeRegex = Pattern.compile(regex.toString(), Pattern.DOTALL);
            likeSource = pattern;
        }
        return likeRegex.matcher(s).matches();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(property).append(' ').append(cp);
        if (sql != null) {
            sb.append(" (").append(sql).append(')');
        } else if (value != null) {
            sb.append(' ').append(value instanceof Collection || value.getClass().isArray() ? Paths.values(value) : value);
        }
        for (int i = 0; i < nests.size(); i++) {
            sb.append(nestIsAnd.get(i) ? " and (" : " or (").append(nests.get(i)).append(')');
        }
        return sb.toString();
    }

    /** The parser of {@link QFilter#of}: or of ands of comparisons, parentheses, ? parameters. */
    private static final class ExprParser {
        private final List<String> tokens = new ArrayList<>();
        private final Object[] params;
        private int pos;
        private int param;

        ExprParser(String expression, Object[] params) {
            this.params = params == null ? new Object[0] : params;
            java.util.regex.Matcher m = Pattern
                    .compile("\\s*('(?:[^']|'')*'|<>|!=|>=|<=|[=<>(),?]|[^\\s=<>!(),?']+)")
                    .matcher(expression);
            while (m.find()) {
                if (!m.group(1).isEmpty()) {
                    tokens.add(m.group(1));
                }
            }
        }

        QFilter parse() {
            QFilter f = expr();
            if (pos < tokens.size()) {
                throw new IllegalArgumentException("QFilter.of: unexpected " + tokens.get(pos));
            }
            return f;
        }

        private String peek() {
            return pos < tokens.size() ? tokens.get(pos) : "";
        }

        private boolean accept(String word) {
            if (peek().equalsIgnoreCase(word)) {
                pos++;
                return true;
            }
            return false;
        }

        private QFilter expr() {
            QFilter f = term();
            while (accept("or")) {
                f = new QFilter("", "=").and(f).or(term());
            }
            return f;
        }

        private QFilter term() {
            QFilter f = factor();
            while (accept("and")) {
                f = new QFilter("", "=").and(f).and(factor());
            }
            return f;
        }

        private QFilter factor() {
            if (accept("(")) {
                QFilter f = expr();
                accept(")");
                return f;
            }
            String prop = tokens.get(pos++);
            if (accept("is")) {
                boolean not = accept("not");
                accept("null");
                return new QFilter(prop, not ? QCP.is_notnull : QCP.is_null);
            }
            boolean not = accept("not");
            String op = tokens.get(pos++).toLowerCase(Locale.ROOT);
            if ("in".equals(op)) {
                List<Object> list = new ArrayList<>();
                if (accept("(")) {
                    while (!accept(")")) {
                        if (!accept(",")) {
                            list.addAll(Paths.values(operand()));
                        }
                    }
                } else {
                    list.addAll(Paths.values(operand()));
                }
                return new QFilter(prop, not ? QCP.not_in : QCP.in, list);
            }
            if ("like".equals(op)) {
                return new QFilter(prop, not ? QCP.not_like : QCP.like, operand());
            }
            return new QFilter(prop, op, operand());
        }

        private Object operand() {
            String t = tokens.get(pos++);
            if ("?".equals(t)) {
                return params[param++];
            }
            if (t.startsWith("'")) {
                return t.substring(1, t.length() - 1).replace("''", "'");
            }
            if (t.matches("-?\\d+")) {
                return Long.valueOf(t);
            }
            if (t.matches("-?\\d+\\.\\d+")) {
                return new BigDecimal(t);
            }
            return t;
        }
    }
}
