/*
 * Reads options from the raw argument array, in --key=value and --key forms.
 */
package com.jetbrains.vscode.ai.backend.cli

class CommandLineArgumentsProviderImpl(private val args: Array<String>): CommandLineArgumentsProvider {
    override fun tryGetCliArgument(key: String): String? {
        // The reduceOrNull lambda runs only on a second match, and its non-local return yields
        // null; for example, --port=80 with key port gives 80.
        val prefix = "--${key}="
        // An argument given more than once counts as absent
        return args.filter { it.startsWith(prefix) }
            .reduceOrNull { _, _ -> return null }
            ?.substring(prefix.length)
    }

    override fun hasCliFlag(key: String): Boolean {
        return args.any { it == "--${key}" }
    }

    override fun getCliArgument(key: String): String {
        return tryGetCliArgument(key) ?: throw Exception("Argument $key not found")
    }
}
