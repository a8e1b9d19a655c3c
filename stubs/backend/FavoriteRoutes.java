// Stand-in backend (stands in for the app's server): messages kept as favourites, per account and
// chat (unnamed/NetApiClient addFavorite/getFavorites/deleteFavorite, read by the chat screens and
// FavoritesActivity as entity/Favorite).
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.Http.fail;
import static backend.Http.ok;

public final class FavoriteRoutes {

    private FavoriteRoutes() {
    }

    public static void register(Backend b) {
        String p = "/app/favorite/v1/";
        List<Map<String, Object>> favorites = new ArrayList<>();

        b.http.on(p + "addFavorite", r -> {
            String sessionId = r.str("sessionId");
            if (sessionId.isEmpty()) return fail(Http.FAIL, "sessionId is empty");
            long targetId = r.num("targetId", 0);
            Map<String, Object> f = new LinkedHashMap<>();
            f.put("userId", r.account.uid);
            f.put("senderId", r.num("fromUserId", 0));
            f.put("friendUserId", targetId);
            f.put("userType", r.num("targetType", 1));
            f.put("sessionId", sessionId);
            f.put("sessionTime", r.num("timestamp", 0));
            f.put("sessionType", r.num("payloadType", 4));
            f.put("sessionContent", r.str("text"));
            f.put("mediaDuration", r.num("duration", 0));
            f.put("createTime", System.currentTimeMillis() / 1000);   // seconds, as the favourites screen reads it
            synchronized (favorites) {
                favorites.removeIf(o -> same(o, r.account.uid, targetId, sessionId));
                favorites.add(f);
            }
            return ok(f);
        });
        b.http.on(p + "getFavorites", r -> {
            long targetId = r.num("targetId", 0);
            long targetType = r.num("targetType", 1);
            List<Map<String, Object>> d = new ArrayList<>();
            synchronized (favorites) {
                for (Map<String, Object> f : favorites) {
                    if ((long) f.get("userId") == r.account.uid && (long) f.get("friendUserId") == targetId
                            && (long) f.get("userType") == targetType) d.add(f);
                }
            }
            return ok(d);
        });
        b.http.on(p + "deleteFavorite", r -> {
            long targetId = r.num("targetId", 0);
            String sessionId = r.str("sessionId");
            boolean removed;
            synchronized (favorites) {
                removed = favorites.removeIf(f -> same(f, r.account.uid, targetId, sessionId));
            }
            return removed ? ok(null) : fail(Http.FAIL, "no such favorite");
        });
    }

    private static boolean same(Map<String, Object> f, long uid, long targetId, String sessionId) {
        return (long) f.get("userId") == uid && (long) f.get("friendUserId") == targetId
                && sessionId.equals(f.get("sessionId"));
    }
}
