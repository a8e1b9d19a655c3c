// Stand-in for the WCDB database library (com.tencent.wcdb 2.x), which the registry does not serve
// and whose native code does not load on the JVM: the members the app calls, doing the SQL work
// over android.database.sqlite.
package com.tencent.wcdb.winq;

import java.util.ArrayList;
import java.util.List;

/**
 * A condition: SQL text with ? marks and the arguments bound to them.
 */
public class Expression extends ExpressionOperable {
    private final String sql;
    private final List<Object> arguments;

    Expression(String sql, List<Object> arguments) {
        this.sql = sql;
        this.arguments = arguments;
    }

    @Override
    public String getDescription() {
        return sql;
    }

    @Override
    public List<Object> getArguments() {
        return arguments;
    }

    public Expression and(Expression other) {
        return join("AND", other);
    }

    private Expression join(String operator, Expression other) {
        List<Object> args = new ArrayList<>(arguments);
        args.addAll(other.arguments);
        return new Expression("(" + sql + ") " + operator + " (" + other.sql + ")", args);
    }
}
