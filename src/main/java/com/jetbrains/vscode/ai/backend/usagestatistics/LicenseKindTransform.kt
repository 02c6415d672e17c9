package com.jetbrains.vscode.ai.backend.usagestatistics

internal object LicenseKindTransform : (Enum<*>) -> String {
  /**
   * Same rendering as QuotaStateTransform: the enum's toString(), normally
   * its name.
   */
  override fun invoke(input: Enum<*>): String = input.toString()
}
