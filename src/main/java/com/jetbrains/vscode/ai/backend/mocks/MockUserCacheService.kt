/*
 * In-memory UserCacheService backed by two plain maps, one for string values and one for string
 * maps. Keys in one map don't affect the other, and entries last only as long as the instance.
 */
package com.jetbrains.vscode.ai.backend.mocks

import com.jetbrains.vscode.ai.backend.services.UserCacheService

class MockUserCacheService : UserCacheService {
  private val cache = mutableMapOf<String, String>()
  private val mapCache = mutableMapOf<String, Map<String, String>>()

  override fun getValue(key: String): String? = cache[key]

  override fun setValue(key: String, value: String) {
    cache[key] = value
  }

  override fun getMapValue(key: String): Map<String, String>? {
    return mapCache[key]
  }

  override fun setMapValue(key: String, value: Map<String, String>) {
    mapCache[key] = value
  }
}
