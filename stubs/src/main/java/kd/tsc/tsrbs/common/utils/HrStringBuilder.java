/* Stand-in for kd.tsc.tsrbs.common.utils.HrStringBuilder of tsrbs: a string builder appending several parts at once. */
package kd.tsc.tsrbs.common.utils;

public class HrStringBuilder {

    private final StringBuilder builder;

    public HrStringBuilder(StringBuilder builder) {
        this.builder = builder;
    }

    public HrStringBuilder multAppend(Object... parts) {
        for (Object part : parts) {
            builder.append(part);
        }
        return this;
    }

    @Override
    public String toString() {
        return builder.toString();
    }
}
