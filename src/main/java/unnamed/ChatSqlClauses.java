package unnamed;

/**
 * SQL pieces shared by the message queries on tb_newminemsg.
 */
public final class ChatSqlClauses {
    private ChatSqlClauses() {
    }

    /**
     * Limits a query to one chat type (1 friend, 2 group); 0 or less leaves every type in. The
     * piece starts with " and ", so it goes after a where condition.
     */
    public static String typeClause(int targetType) {
        return targetType > 0 ? " and targettype=" + targetType : "";
    }
}
