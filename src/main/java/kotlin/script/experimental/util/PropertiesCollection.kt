/*
 * Returns the key's value, or throws IllegalArgumentException naming the missing key.
 */
package kotlin.script.experimental.util

public fun <T : Any> PropertiesCollection.getOrError(key: PropertiesCollection.Key<T>): T =
    get(key) ?: throw IllegalArgumentException("Unknown key $key")
