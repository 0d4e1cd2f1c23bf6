package okhttp3.internal.dns

import java.util.Comparator
import java.util.PriorityQueue
import java.util.concurrent.ConcurrentHashMap
import kotlin.time.ComparableTimeMark
import kotlin.time.TimeSource

/**
 * In-memory cache with a bounded number of elements.
 *
 * After it reaches its maximum capacity, new elements will bump some existing elements. Those whose
 * [lastRequestedAt] is earliest will be evicted first.
 */
abstract class MemoryCache<K : Any, V : Any>(
  val timeSource: TimeSource.WithComparableMarks,
  val maxSize: Int,
) {
  private val entries = ConcurrentHashMap<K, V>()

  init {
    require(maxSize >= 0)
  }

  protected abstract fun lastRequestedAt(now: ComparableTimeMark, value: V): ComparableTimeMark?

  fun computeIfAbsent(
    key: K,
    computeValue: () -> V,
  ): V {
    // A maxSize of 0 caches nothing; every call computes.
    if (maxSize == 0) {
      return computeValue()
    }

    // Attempt to get an existing entry.
    entries[key]?.let {
      return it
    }

    // Compute a new value.
    val value = computeValue()

    // Put the value, unless a separate thread put a value in the mean time.
    entries.putIfAbsent(key, value)?.let {
      return it
    }

    // Evict if we might have exceeded the maximum capacity.
    val evictionCount = entries.size - maxSize
    if (evictionCount > 0) {
      evict(evictionCount)
    }

    return value
  }

  fun evictAll() {
    entries.clear()
  }

  fun evict(count: Int) {
    val now = timeSource.markNow()
    var remainingEvictions = count

    // Evict the oldest entries.
    val entriesToEvict = PriorityQueue<Pair<ComparableTimeMark, MutableMap.MutableEntry<K, V>>>(
      count + 1,
      NewestFirst,
    )

    val i = entries.iterator()
    while (i.hasNext()) {
      val entry = i.next()

      val lastRequestedAt = lastRequestedAt(now, entry.value)

      if (lastRequestedAt == null) {
        // Entries with no last-request mark are removed at once and count toward the eviction
        // total.
        i.remove()
        remainingEvictions--
      } else {
        entriesToEvict += lastRequestedAt to entry
      }

      // Polling drops the newest candidate, so the queue keeps only the oldest remainingEvictions
      // entries seen so far.
      if (entriesToEvict.size > remainingEvictions) {
        // We've exceeded the capacity so we must evict.
        entriesToEvict.poll()
      }
    }

    entriesToEvict.forEach {
      // Removes only if the key still maps to this value, so a value put by another thread
      // meanwhile stays.
      entries.remove(it.second.key, it.second.value)
    }
  }

  val size: Int
    get() = entries.size

  /**
   * Reversed order puts the newest mark at the queue head.
   */
  private object NewestFirst : Comparator<Pair<ComparableTimeMark, *>> {
    override fun compare(
      o1: Pair<ComparableTimeMark, *>,
      o2: Pair<ComparableTimeMark, *>,
    ): Int = o2.first.compareTo(o1.first)
  }
}
