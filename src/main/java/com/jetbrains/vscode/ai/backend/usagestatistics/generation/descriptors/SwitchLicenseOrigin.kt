/*
 * Where a license switch started: from chat or from a command.
 */
package com.jetbrains.vscode.ai.backend.usagestatistics.generation.descriptors

enum class SwitchLicenseOrigin {
    CHAT,
    COMMAND
}
