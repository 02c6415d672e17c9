/*
 * Declares the Spring configuration that both the real and mock setups extend. It scans the
 * backend and language server packages, creates the statistics configuration client only under the
 * real or mock profile, and registers the application coroutine scope as a bean. The same file
 * also defines the module-internal logger that AppScope writes to.
 */
package com.jetbrains.vscode.ai.backend.configuration

import com.intellij.ml.llm.activation.platform.AiaPlatformLogger
import com.intellij.ml.llm.activation.platform.getPlatformAccess
import com.jetbrains.fus.reporting.configuration.ConfigurationClient
import com.jetbrains.vscode.ai.backend.usagestatistics.StatisticsServiceContext
import com.jetbrains.vscode.ai.backend.usagestatistics.StatisticsUtils
import java.lang.invoke.MethodHandles
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.ComponentScan
import org.springframework.context.annotation.Configuration
import org.springframework.context.annotation.Profile
import org.springframework.context.support.GenericApplicationContext

@Configuration
@ComponentScan(basePackages = ["com.jetbrains.vscode.ai.backend", "ai.grazie.code.lsp.server"])
open class BaseServiceConfiguration {

  @Bean
  @Profile(ApplicationProfile.REAL, ApplicationProfile.MOCK)
  fun getConfigurationClient(context: GenericApplicationContext): ConfigurationClient {
    // The client is built from the StatisticsServiceContext bean, so that bean must be resolvable
    // in this context.
    return StatisticsUtils.createClient(context.getBean(StatisticsServiceContext::class.java))
  }

  @Bean
  fun appScope(): AppScope {
    return AppScope()
  }
}

internal val LOG: AiaPlatformLogger = getPlatformAccess().getLogger(MethodHandles.lookup().lookupClass().kotlin)
