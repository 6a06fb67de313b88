/*
 * Gives named extension functions that each forward to one standard-library collection call, such
 * as addAll, joinTo, windowed or zip. They hold no state and need no call order, and the JvmName
 * annotation lets Java call them as static methods of CollectionsKt.
 */
@file:JvmName("CollectionsKt")

package mic.app.gastosdiarios.utils

import java.util.ArrayList
import java.util.EnumSet
import kotlin.sequences.Sequence

fun <T> kotlin.collections.MutableCollection<in T>.addAllOf(elements: kotlin.collections.Iterable<T>) { addAll(elements) }
fun <T> kotlin.collections.MutableCollection<in T>.addAllOf(elements: Sequence<T>) { addAll(elements) }
fun <T> kotlin.collections.MutableCollection<in T>.addAllOf(elements: Array<out T>) { addAll(elements) }
/**
 * An iterable that is not a Collection has no known length without iterating it, so it yields 10
 * as a size guess.
 */
fun <T> kotlin.collections.Iterable<T>.collectionSizeOrDefault(): Int = if (this is Collection<*>) size else 10
/**
 * Uses equality, so this is true only when the Class object itself is an element, not when an
 * element is an instance of that class.
 */
fun kotlin.collections.Iterable<Any?>.containsClass(element: Class<*>): Boolean = contains(element)
fun <T> kotlin.collections.Iterable<T>.joinToBuffer(buffer: StringBuilder, separator: String): Appendable = joinTo(buffer, separator)

// Each set bit of defaults replaces the matching argument with its default:
// 1 separator, 2 prefix, 4 postfix, 32 transform. No limit or truncated is passed, so those two
// always keep their defaults, whatever bits 8 and 16 say.
fun <T> kotlin.collections.Iterable<T>.joinToStringWithDefaults(separator: String?, prefix: String?, postfix: String?, transform: ((T) -> CharSequence)?, defaults: Int): String = joinToString(
    separator = if (defaults and 1 != 0) ", " else separator!!,
    prefix = if (defaults and 2 != 0) "" else prefix!!,
    postfix = if (defaults and 4 != 0) "" else postfix!!,
    limit = -1,
    truncated = "...",
    transform = if (defaults and 32 != 0) null else transform
)

/**
 * Throws NoSuchElementException on an empty list.
 */
fun <T> ArrayList<T>.lastElement(): T = last()
fun <T : Comparable<T>> ArrayList<T>.minElementOrNull(): T? = minOrNull()
fun <T> kotlin.collections.List<T>.concat(elements: kotlin.collections.List<T>): kotlin.collections.List<T> = plus(elements)
/**
 * Removes in place every element for which predicate returns false.
 */
fun <E : Enum<E>> EnumSet<E>.retainMatching(predicate: (E) -> Boolean) { retainAll(predicate) }
fun <T> ArrayList<T>.shuffledCopy(): kotlin.collections.List<T> = shuffled()
fun <T> kotlin.collections.Iterable<T>.sortedByComparator(comparator: Comparator<in T>): kotlin.collections.List<T> = sortedWith(comparator)
fun <T> kotlin.collections.List<T>.takeFirst(n: Int): kotlin.collections.List<T> = take(n)
fun ArrayList<Byte>.toBytes(): ByteArray = toByteArray()
/**
 * Partial windows are kept, so 45 items give chunks of 20, 20 and 5.
 */
fun <T> kotlin.collections.List<T>.chunkedByTwenty(): kotlin.collections.List<kotlin.collections.List<T>> = windowed(20, 20, true)
/**
 * Pairs stop at the shorter side, so 3 items zipped with 5 give 3 pairs.
 */
fun <T, R> kotlin.collections.Iterable<T>.zipWithList(other: ArrayList<R>): kotlin.collections.List<kotlin.Pair<T, R>> = zip(other)
