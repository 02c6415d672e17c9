/*
 * Enumerates kill-switch levels, each carrying whether it applies at project level.
 */
package com.jetbrains.vscode.ai.backend.usagestatistics

/**
 * Of all entries, only Allowed, ProjectFile and UserSetting pass true.
 */
enum class AIAssistantKillSwitchLevel(val isProjectLevel: Boolean) {
  Allowed(true), JvmFlag(false), OSRegistry(false),
  @Deprecated("Never used")
  Agreement(false),
  @Deprecated("Never used")
  CompanyLicenseInCommunity(false),
  @Deprecated("Never used")
  IdeLicense(false),
  @Deprecated("Never used")
  IdeLicenseNotInitialized(false),
  @Deprecated("Never used")
  RemDev(false),
  ProjectFile(true), UserSetting(true)
}
