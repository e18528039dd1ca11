/*
 * Finds positions in lists kept sorted by a comparator, and re-sorts CopyOnWriteArrayLists in
 * place. Each search helper starts from the standard binarySearch result, which is an element
 * index when the key is found and -(insertion index) - 1 otherwise. It then either decodes that
 * result or walks outward across a run of equal elements.
 */
package com.valsafen.android.internal.json

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Returns the index at which `key` should be inserted into this sorted List according to the
 * `comparator`.
 *
 * @throws IllegalStateException when an element equal to `key` is already in the list.
 */
fun <T> List<T>.binarySearchInsertIndex(key: T, comparator: Comparator<in T>): Int {
    val index = binarySearch(key, comparator)
    // Finding the element is an error here; otherwise binarySearch has encoded the insertion
    // point, which is decoded below: in [1, 3, 5], key 4 gives -3 and thus index 2.
    check(index < 0) { "Element must not already be in the list" }
    return -(index + 1)
}

/**
 * Searches `key` in the given range of this sorted List.
 *
 * If an equal element is found, the index of the last element equal to `key` according to the
 * `comparator` is returned when `includeKey` is true, otherwise the index right after it.
 * If no equal element is found, the result of [binarySearch] is returned: `-(insertion index) - 1`.
 *
 * For performance reasons, the list needs to be sorted according to the `comparator` provided.
 * @param fromIndex index of the search range (inclusive)
 * @param toIndex index of the search range (exclusive)
 * @param includeKey whether to return the last equal element itself instead of the index after it.
 */
fun <T> List<T>.binarySearchCeil(
    key: T,
    comparator: Comparator<in T>,
    fromIndex: Int = 0,
    toIndex: Int = size,
    includeKey: Boolean = false,
): Int {
    val index = binarySearch(key, comparator, fromIndex, toIndex)
    if (index >= 0) {
        // Move to the last equal element
        var result = index
        // binarySearch may land anywhere inside a run of equal elements, so this loop walks right,
        // one element at a time, to the end of the run: in [1, 2, 2, 2, 5] with key 2 the result
        // ends at 3, and 4 is returned without includeKey.
        for (i in index + 1 until toIndex) {
            if (comparator.compare(this[i], key) == 0) {
                result += 1
            } else {
                break
            }
        }
        return if (includeKey) result else result + 1
    }
    return index
}

/**
 * Searches `key` in the given range of this sorted List.
 *
 * If an equal element is found, the index of the first element equal to `key` according to the
 * `comparator` is returned when `includeKey` is true, otherwise the index right before it.
 * If no equal element is found, the result of [binarySearch] is returned: `-(insertion index) - 1`.
 *
 * For performance reasons, the list needs to be sorted according to the `comparator` provided.
 * @param fromIndex index of the search range (inclusive)
 * @param toIndex index of the search range (exclusive)
 * @param includeKey whether to return the first equal element itself instead of the index before it.
 */
fun <T> List<T>.binarySearchFloor(
    key: T,
    comparator: Comparator<in T>,
    fromIndex: Int = 0,
    toIndex: Int = size,
    includeKey: Boolean = false,
): Int {
    val index = binarySearch(key, comparator, fromIndex, toIndex)
    if (index >= 0) {
        // Move to the first equal element
        var result = index
        // Mirrors the ceiling scan but walks left, never past fromIndex: in [1, 2, 2, 2, 5] with
        // key 2 the first match is 1, and 0 is returned without includeKey.
        for (i in index - 1 downTo fromIndex) {
            if (comparator.compare(this[i], key) == 0) {
                result -= 1
            } else {
                break
            }
        }
        return if (includeKey) result else result - 1
    }
    return index
}

/**
 * Sort this [CopyOnWriteArrayList] in place by the provided selector.
 * @param selector A function to extract a `Comparable` element that determines the sort order.
 */
inline fun <T, R : Comparable<R>> CopyOnWriteArrayList<T>.sortBySafe(crossinline selector: (T) -> R?) {
    // compareBy places null selector results before non-null ones.
    sortWithSafe(compareBy(selector))
}

/**
 * Sort this [CopyOnWriteArrayList] in place according to the specified [comparator]
 * such that a reference to this list will see the sorted list order.
 */
fun <T> CopyOnWriteArrayList<T>.sortWithSafe(comparator: Comparator<in T>) {
    // Sorting happens on a separate mutable copy, and the list is then refilled with two writes,
    // clear followed by addAll.
    val copy = toMutableList().apply { sortWith(comparator) }
    clear()
    addAll(copy)
}

/**
 * Returns true if this collection contains a value referenced by the provided `item`.
 */
internal fun <T> Collection<T>.containsExact(item: T): Boolean = if (isEmpty()) false else any { it === item }
