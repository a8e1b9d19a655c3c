/*
 * Keeps cache items in two hash maps chosen by a flag. put2 and remove pick the map from the
 * item's own isAlternate, while get2 uses the caller's flag. remove deletes only when the stored
 * item equals the given one, so removing a stale item leaves a newer entry under the same key in
 * place.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public final class EntryCache {
    public final Map<CacheKey, CacheItem> normalEntries = new HashMap<>();
    public final Map<CacheKey, CacheItem> alternateEntries = new HashMap<>();

    public CacheItem get2(CacheKey cacheKey, boolean alternate) {
        CacheKey key = cacheKey;
        return (CacheItem) select(alternate).get(key);
    }

    public final Map select(boolean alternate) {
        return alternate ? alternateEntries : normalEntries;
    }

    public void put2(CacheKey cacheKey, CacheItem cacheItem) {
        CacheKey key = cacheKey;
        CacheItem item = cacheItem;
        select(item.isAlternate()).put(key, item);
    }
    public void remove(CacheKey cacheKey, CacheItem cacheItem) {
        Map<CacheKey, CacheItem> map = select(cacheItem.isAlternate());
        CacheKey key = cacheKey;
        CacheItem item = cacheItem;
        if (item.equals(map.get(key))) {
            map.remove(key);
        }
    }
}
