package com.jetbrains.vscode.ai.backend.services

/**
 * Stores string values and string maps by key; an absent key yields null, so callers supply their
 * own fallback.
 */
interface UserCacheService {
    /**
     * Retrieves the value associated with the given key.
     *
     * @param key The key to retrieve the value for.
     * @return The value associated with the key, or null if the key does not exist.
     */
    fun getValue(key: String): String?

    /**
     * Sets the value associated with the given key.
     *
     * @param key The key to set the value for.
     * @param value The value to be associated with the key.
     */
    fun setValue(key: String, value: String)

    /**
     * Retrieves the map value associated with the given key.
     *
     * @param key The key to retrieve the map value for.
     * @return The map value associated with the key, or null if the key does not exist.
     */
    fun getMapValue(key: String): Map<String, String>?

    /**
     * Sets the map value associated with the given key.
     *
     * @param key The key to set the map value for.
     * @param value The map value to be associated with the key.
     */
    fun setMapValue(key: String, value: Map<String, String>)
}
