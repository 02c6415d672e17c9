/*
 * Renders any enum value as its toString(), normally its name.
 */
package com.jetbrains.vscode.ai.backend.usagestatistics

internal object QuotaStateTransform : (Enum<*>) -> String {
  override fun invoke(input: Enum<*>): String = input.toString()
}
