/*
 * Builds the Spring container for the mock profile. The configuration class widens the inherited
 * scan to the activation and core packages. The builder registers the given command-line provider
 * and this configuration, activates the mock profile, and initialises platform access before
 * refreshing the context.
 */
package com.jetbrains.vscode.ai.backend.configuration

import com.intellij.ml.llm.activation.platform.initPlatformAccess
import com.jetbrains.vscode.ai.backend.cli.CommandLineArgumentsProvider
import com.jetbrains.vscode.ai.backend.services.licensing.activation.PlatformAccess
import java.util.function.Supplier
import org.springframework.context.annotation.AnnotationConfigApplicationContext
import org.springframework.context.annotation.ComponentScan
import org.springframework.context.annotation.Configuration
import org.springframework.context.support.GenericApplicationContext

@Configuration
@ComponentScan(
  basePackages = [
    "com.jetbrains.vscode.ai.backend",
    "ai.grazie.code.lsp.server",
    "com.intellij.ml.llm.activation",
    "com.intellij.ml.llm.core",
  ],
)
class MockedServiceConfiguration : BaseServiceConfiguration()

fun buildMockedEnvContainer(cliArgumentsProvider: CommandLineArgumentsProvider): GenericApplicationContext {
  val context: AnnotationConfigApplicationContext = AnnotationConfigApplicationContext().apply {
    // The caller's provider instance is exposed as a bean through a supplier.
    registerBean(CommandLineArgumentsProvider::class.java, Supplier { cliArgumentsProvider })
    register(MockedServiceConfiguration::class.java)
    environment.setActiveProfiles(ApplicationProfile.MOCK)
  }
  /**
   * This runs before refresh, so beans created during refresh can already obtain platform access.
   */
  initPlatformAccess(PlatformAccess(context))
  context.refresh()
  return context
}
