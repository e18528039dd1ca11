/*
 * Tests the list binary-search helpers with a plain Int comparator. They cover the insertion index
 * for a missing key, ceil and floor across a run of equal keys and inside a sub-range, and the
 * negative encoding for absent keys. They also check that sortBySafe sorts the given list in place
 * with null keys first.
 */
package com.valsafen.android.internal.json

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import java.util.concurrent.CopyOnWriteArrayList

class BinarySearchTest {
    private val order = Comparator<Int> { a, b -> a.compareTo(b) }
    /**
     * The key 2 fills indices 1 to 3.
     */
    private val runs = listOf(1, 2, 2, 2, 5, 7)

    @Test
    fun insertIndexDecodesTheInsertionPointAndRefusesAPresentKey() {
        // 4 would go between 3 and 5, at index 2.
        assertEquals(2, listOf(1, 3, 5).binarySearchInsertIndex(4, order))
        assertEquals(3, listOf(1, 3, 5).binarySearchInsertIndex(6, order))
        assertThrows(IllegalStateException::class.java) { listOf(1, 3, 5).binarySearchInsertIndex(3, order) }
    }

    @Test
    fun ceilAndFloorWalkAcrossARunOfEqualKeys() {
        // Without includeKey, ceil skips past the run of 2s to index 4. With it, ceil stops on the
        // last 2 at 3. Floor mirrors this, giving 0 before the run or 1 for the first 2.
        assertEquals(4, runs.binarySearchCeil(2, order))
        assertEquals(3, runs.binarySearchCeil(2, order, includeKey = true))
        assertEquals(0, runs.binarySearchFloor(2, order))
        assertEquals(1, runs.binarySearchFloor(2, order, includeKey = true))
    }

    @Test
    fun ceilAndFloorStayInsideTheSubRange() {
        // toIndex is exclusive: in [1, 3) the last 2 is at index 2.
        assertEquals(2, runs.binarySearchCeil(2, order, fromIndex = 1, toIndex = 3, includeKey = true))
        assertEquals(2, runs.binarySearchFloor(2, order, fromIndex = 2, toIndex = 5, includeKey = true))
        // Nothing in [2, 5) lies below 2, and the result is 1, the index just before fromIndex.
        assertEquals(1, runs.binarySearchFloor(2, order, fromIndex = 2, toIndex = 5))
    }

    @Test
    fun anAbsentKeyGivesTheEncodedInsertionPoint() {
        // 3 would be inserted at index 4, encoded as -(4) - 1 = -5. 9 would go at 6, which gives
        // -7.
        assertEquals(-5, runs.binarySearchCeil(3, order))
        assertEquals(-5, runs.binarySearchFloor(3, order))
        assertEquals(-7, runs.binarySearchCeil(9, order))
    }

    @Test
    fun sortBySafePutsNullKeysFirstAndKeepsTheListInstance() {
        val list = CopyOnWriteArrayList(listOf("b" to 2, "n" to null, "a" to 1))
        val same = list
        // The list is reordered in place, so the earlier reference sees the new order.
        list.sortBySafe { it.second }
        assertEquals(listOf("n", "a", "b"), same.map { it.first })
    }
}
