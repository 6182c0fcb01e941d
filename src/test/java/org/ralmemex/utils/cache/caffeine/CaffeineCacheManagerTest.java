/*
 * Checks that the Caffeine cache manager keeps one cache per name, that entries last until they
 * are removed or cleared, and that a missing, blank or malformed spec is rejected.
 */
package org.ralmemex.utils.cache.caffeine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.ralmemex.exception.CattleException;
import org.ralmemex.utils.cache.Cache;
import org.ralmemex.utils.cache.CacheConstants;

class CaffeineCacheManagerTest {

    /**
     * A Caffeine spec string stored under the key the manager reads its settings from.
     */
    private static final Map<String, String> SPEC = Map.of(CacheConstants.CACHE_CAFFEINE, "maximumSize=100");

    private final CaffeineCacheManager manager = new CaffeineCacheManager();

    @Test
    void cacheKeepsEntriesUnderItsNameUntilRemoved() {
        Cache cache = this.manager.getCache("users", SPEC);
        cache.put("a", 1);
        cache.put("b", 2);
        assertEquals(1, cache.get("a"));
        cache.remove("a");
        assertNull(cache.get("a"));
        assertEquals(2, cache.get("b"));

        // Asking again for the same name returns the very same object, so clearing through either
        // reference empties both.
        Cache same = this.manager.getCache("users", SPEC);
        assertSame(cache, same);
        assertEquals(2, same.get("b"));
        same.clear();
        assertNull(cache.get("b"));

        cache.put("c", 3);
        // Once the name is dropped from the manager, it yields a fresh cache without the earlier
        // entry.
        this.manager.removeCache("users");
        assertNull(this.manager.getCache("users", SPEC).get("c"));
    }

    @Test
    void blankOrMalformedSpecIsRejected() {
        // A blank spec fails with a CattleException whose message names the cache in quotes, and a
        // missing key also fails; an unparsable value surfaces as IllegalArgumentException without
        // being wrapped.
        CattleException blank = assertThrows(CattleException.class,
                () -> this.manager.getCache("blank", Map.of(CacheConstants.CACHE_CAFFEINE, " ")));
        assertTrue(blank.getMessage().contains("'blank'"));
        assertThrows(CattleException.class, () -> this.manager.getCache("missing", Map.of()));
        assertThrows(IllegalArgumentException.class,
                () -> this.manager.getCache("bad", Map.of(CacheConstants.CACHE_CAFFEINE, "maximumSize=x")));
    }
}
