package com.jetbrains.vscode.ai.backend.usagestatistics

import com.jetbrains.fus.reporting.configuration.ConfigurationClient
import com.jetbrains.vscode.ai.backend.services.productCode

object StatisticsUtils {
  fun createClient(context: StatisticsServiceContext): ConfigurationClient =
    ConfigurationClient(context.configurationUrl, productCode, context.buildNumber)
}
