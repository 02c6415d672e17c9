/*
 * Abstracts lookup of command-line key=value arguments and bare flags.
 */
package com.jetbrains.vscode.ai.backend.cli

interface CommandLineArgumentsProvider {
    fun tryGetCliArgument(key: String): String?
    fun hasCliFlag(key: String): Boolean
    fun getCliArgument(key: String): String
}
