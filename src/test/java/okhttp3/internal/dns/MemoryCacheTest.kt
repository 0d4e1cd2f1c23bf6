/*
 * Tests MemoryCache through a subclass whose entries carry a time mark from a TestTimeSource. Each
 * request moves the clock one second forward, so later requests get larger marks, and the cache
 * reads these marks to rank recency. The shared counter computed counts how often a value is
 * built, which separates cache hits from recomputation.
 */
package okhttp3.internal.dns

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.time.ComparableTimeMark
import kotlin.time.Duration.Companion.seconds
import kotlin.time.TestTimeSource

class MemoryCacheTest {
  private val clock = TestTimeSource()
  /**
   * Shared by every cache made within one test, so counts add up across them.
   */
  private var computed = 0

  private class Entry(var lastRequestedAt: ComparableTimeMark?)

  private inner class Cache(maxSize: Int) : MemoryCache<String, Entry>(clock, maxSize) {
    override fun lastRequestedAt(now: ComparableTimeMark, value: Entry) = value.lastRequestedAt

    /** Requests [key] one second after the last request, marking its entry unless [marked] is false. */
    fun request(key: String, marked: Boolean = true): Entry {
      clock += 1.seconds
      val now = if (marked) clock.markNow() else null
      return computeIfAbsent(key) {
        computed++
        Entry(now)
      }.also { it.lastRequestedAt = now }
    }
  }

  @Test
  fun memoizesByKeyUnlessMaxSizeIsZero() {
    val cache = Cache(10)
    assertEquals(cache.request("a"), cache.request("a"))
    assertEquals(1, computed)

    val uncached = Cache(0)
    uncached.request("a")
    uncached.request("a")
    // With maxSize 0 nothing is stored, so both requests rebuild: 1 + 2 = 3.
    assertEquals(3, computed)
    assertEquals(0, uncached.size)

    assertFailsWith<IllegalArgumentException> { Cache(-1) }
  }

  @Test
  fun keepsWithinMaxSizeByEvictingLeastRecentlyRequested() {
    val cache = Cache(2)
    cache.request("a")
    cache.request("b")
    cache.request("a")
    // Marks run a=3s, b=2s; adding c overflows size 2, so b, the oldest, goes.
    cache.request("c")
    assertEquals(2, cache.size)
    cache.request("a")
    cache.request("c")
    // a and c were hits, so only a, b and c were ever built.
    assertEquals(3, computed)
  }

  @Test
  fun evictsOnDemandAndClears() {
    val cache = Cache(10)
    cache.request("a")
    cache.request("b")
    cache.request("c")
    cache.request("unmarked", marked = false)
    // Trims the four entries down to two.
    cache.evict(2)
    assertEquals(2, cache.size)
    cache.request("b")
    cache.request("c")
    // b and c are hits, so the entry with a null mark and a were the ones evicted.
    assertEquals(4, computed)

    cache.evictAll()
    assertEquals(0, cache.size)
  }
}
