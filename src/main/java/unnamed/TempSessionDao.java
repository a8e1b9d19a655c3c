package unnamed;

import com.solrerel.voice.entity.TempSessionInfo;

/**
 * The temporary chat sessions table (tb_temp_session_info), one row per user; DBManager's
 * TagDao is the implementation. findByUserId and get are the names callers look a row up by.
 */
public interface TempSessionDao {

    void save(TempSessionInfo info);

    /** The session with userId, or null when there is none. */
    TempSessionInfo getTempSessionInfo(long userId);

    default TempSessionInfo findByUserId(long userId) {
        return getTempSessionInfo(userId);
    }

    default TempSessionInfo get(long userId) {
        return getTempSessionInfo(userId);
    }
}
