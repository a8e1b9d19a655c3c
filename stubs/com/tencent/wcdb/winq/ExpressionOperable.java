// Stand-in for the WCDB database library (com.tencent.wcdb 2.x), which the registry does not serve
// and whose native code does not load on the JVM: the members the app calls, doing the SQL work
// over android.database.sqlite.
package com.tencent.wcdb.winq;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Something a condition can be built on: a column or an expression. Values compared against it
 * are kept as bound arguments, never spliced into the SQL text.
 */
public abstract class ExpressionOperable {

    /** SQL text of this operand, with a ? for each bound argument. */
    public abstract String getDescription();

    /** Arguments bound to the ? marks of getDescription, in order. */
    public List<Object> getArguments() {
        return Collections.emptyList();
    }

    Expression compare(String operator, Object value) {
        List<Object> args = new ArrayList<>(getArguments());
        args.add(value instanceof Boolean ? ((Boolean) value ? 1L : 0L) : value);
        return new Expression(getDescription() + " " + operator + " ?", args);
    }

    public Expression eq(long value) {
        return compare("=", value);
    }

    public Expression eq(boolean value) {
        return compare("=", value);
    }

    public Expression eq(String value) {
        return value == null ? new Expression(getDescription() + " IS NULL", getArguments()) : compare("=", value);
    }

    public Expression notEq(long value) {
        return compare("!=", value);
    }

}
