package com.jetbrains.vscode.ai.backend.usagestatistics

internal object LicenseStateCollectorSpecialEnumDefault2 : (Enum<*>) -> String {
  /**
   * Same rendering as LicenseStateCollectorSpecialEnumDefault1: the enum's toString(), normally
   * its name.
   */
  override fun invoke(input: Enum<*>): String = input.toString()
}
