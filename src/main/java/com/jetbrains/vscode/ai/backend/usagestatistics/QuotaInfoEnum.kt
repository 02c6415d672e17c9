/*
 * Lists the states a quota check can report, including unknown and error.
 */
package com.jetbrains.vscode.ai.backend.usagestatistics

@Suppress("unused")
enum class QuotaInfoEnum {
    UNKNOWN,
    AVAILABLE,
    REACHED,
    ERROR
}
