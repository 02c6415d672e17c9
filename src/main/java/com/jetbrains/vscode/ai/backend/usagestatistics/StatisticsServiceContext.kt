package com.jetbrains.vscode.ai.backend.usagestatistics

import com.jetbrains.vscode.ai.backend.cli.CommandLineArgumentsProvider
import com.jetbrains.vscode.ai.backend.services.BackendContext
import com.jetbrains.vscode.ai.backend.services.Utils
import com.jetbrains.vscode.ai.backend.services.isEap
import org.springframework.stereotype.Component

/**
 * Where and as what the usage statistics are recorded: the event log under the persistent `fus`
 * folder, the extension's version as build number, and the configuration URL
 * (`--statisticsConfigUrl`), which names the send endpoint.
 */
@Component
class StatisticsServiceContext(backendContext: BackendContext, cli: CommandLineArgumentsProvider) {
  val fusLogsRootDirectory: String = Utils.getPersistentPath("fus")
  val recorderId: String = "VSCODE_AI"
  val buildType: String = if (isEap) "eap" else "release"
  val buildNumber: String = backendContext.extensionVersion
  val configurationUrl: String = cli.tryGetCliArgument("statisticsConfigUrl") ?: "https://statistics.vendor.example/config.json"
}
