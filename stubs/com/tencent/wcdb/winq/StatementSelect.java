// Stand-in for the WCDB database library (com.tencent.wcdb 2.x), which the registry does not serve
// and whose native code does not load on the JVM: the members the app calls, doing the SQL work
// over android.database.sqlite.
package com.tencent.wcdb.winq;

import java.util.ArrayList;
import java.util.List;

/**
 * A SELECT statement built step by step; its values stay bound arguments.
 */
public class StatementSelect {
    private String columns = "*";
    private String table;
    private Expression condition;
    private final List<OrderingTerm> orders = new ArrayList<>();
    private long offset = -1;
    private long limit = -1;

    public StatementSelect select(String... columnNames) {
        StringBuilder sb = new StringBuilder();
        for (String name : columnNames) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append("*".equals(name) ? name : Column.quote(name));
        }
        columns = sb.toString();
        return this;
    }

    public StatementSelect from(String tableName) {
        table = tableName;
        return this;
    }

    public StatementSelect where(Expression condition) {
        this.condition = condition;
        return this;
    }

    public StatementSelect orderBy(OrderingTerm... terms) {
        for (OrderingTerm term : terms) {
            orders.add(term);
        }
        return this;
    }

    public StatementSelect limit(long offset, long limit) {
        this.offset = offset;
        this.limit = limit;
        return this;
    }

    public String getDescription() {
        StringBuilder sb = new StringBuilder("SELECT ").append(columns).append(" FROM ").append(Column.quote(table));
        if (condition != null) {
            sb.append(" WHERE ").append(condition.getDescription());
        }
        for (int i = 0; i < orders.size(); i++) {
            sb.append(i == 0 ? " ORDER BY " : ", ").append(orders.get(i).getDescription());
        }
        if (limit >= 0) {
            sb.append(" LIMIT ").append(limit);
            if (offset >= 0) {
                sb.append(" OFFSET ").append(offset);
            }
        }
        return sb.toString();
    }

    public List<Object> getArguments() {
        return condition == null ? new ArrayList<>() : condition.getArguments();
    }
}
