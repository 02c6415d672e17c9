package com.jetbrains.vscode.ai.backend.configuration

/**
 * String keys of being used in @Profile("...") parameters
 */
class ApplicationProfile {
  /**
   * These names must match the profiles passed to setActiveProfiles.
   */
  companion object {
    const val REAL = "real"
    const val MOCK = "mock"
    const val TEST = "test"
  }
}
