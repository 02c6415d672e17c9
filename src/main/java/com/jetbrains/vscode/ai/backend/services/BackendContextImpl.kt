package com.jetbrains.vscode.ai.backend.services

import com.jetbrains.vscode.ai.backend.cli.CommandLineArgumentsProvider
import org.springframework.stereotype.Component

/**
 * Holder of a state that is passed to the Backend by a client at the start of a JVM process
 * through command-line arguments.
 */
@Component
class BackendContextImpl(cliArgumentsProvider: CommandLineArgumentsProvider) : BackendContext {
    /**
     * Staging is on only when the flag is present.
     */
    override val isStaging = cliArgumentsProvider.hasCliFlag("staging")

    override val applicationToken = cliArgumentsProvider.tryGetCliArgument("applicationToken")

    override val userToken = cliArgumentsProvider.tryGetCliArgument("userToken")

    /**
     * Unlike the tokens, this must resolve to a non-null String because the interface declares it
     * non-nullable.
     */
    override val extensionVersion = cliArgumentsProvider.getCliArgument("extensionVersion")
}
