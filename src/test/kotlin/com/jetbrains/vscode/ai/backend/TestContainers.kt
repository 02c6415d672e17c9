package com.jetbrains.vscode.ai.backend

import com.intellij.ml.llm.activation.platform.initPlatformAccess
import com.jetbrains.vscode.ai.backend.cli.CommandLineArgumentsProvider
import com.jetbrains.vscode.ai.backend.cli.CommandLineArgumentsProviderImpl
import com.jetbrains.vscode.ai.backend.configuration.ApplicationProfile
import com.jetbrains.vscode.ai.backend.configuration.AppScope
import ai.grazie.code.lsp.server.services.LanguageClientProvider
import com.jetbrains.fus.reporting.configuration.ConfigurationClient
import com.jetbrains.vscode.ai.backend.services.BackendContextImpl
import com.jetbrains.vscode.ai.backend.services.QuotaManager
import com.jetbrains.vscode.ai.backend.usagestatistics.StatisticsServiceContext
import com.jetbrains.vscode.ai.backend.usagestatistics.StatisticsUtils
import com.jetbrains.vscode.ai.backend.services.SettingsServiceImpl
import com.jetbrains.vscode.ai.backend.features.StatisticsProxy
import com.jetbrains.vscode.ai.backend.services.Utils
import com.jetbrains.vscode.ai.backend.services.licensing.activation.PlatformAccess
import com.jetbrains.vscode.ai.backend.services.vscode.HttpServerBridge
import com.jetbrains.vscode.ai.backend.services.vscode.HttpServerProxy
import com.jetbrains.vscode.ai.backend.services.vscode.SecretStorageBridge
import com.jetbrains.vscode.ai.backend.services.vscode.SecretStorageBridgeProxy
import com.jetbrains.vscode.ai.backend.services.vscode.VsCodeEnvProxy
import java.io.File
import java.util.function.Supplier
import org.eclipse.lsp4j.jsonrpc.RemoteEndpoint
import org.eclipse.lsp4j.jsonrpc.services.ServiceEndpoints
import org.springframework.beans.factory.config.BeanPostProcessor
import org.springframework.context.annotation.AnnotationConfigApplicationContext
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.ComponentScan
import org.springframework.context.annotation.Configuration
import org.springframework.context.annotation.Import

/** Gives the classes that log through the platform access what the container builders give them. */
fun ensurePlatformAccess() = initPlatformAccess(PlatformAccess(AnnotationConfigApplicationContext()))

/** The persistent folder the tests run with (the build points XDG_CONFIG_HOME at the build folder). */
fun persistentFile(name: String): File = File(Utils.getPersistentPath(name)).apply { parentFile.mkdirs() }

/**
 * The real profile's container as buildRealEnvContainer makes it, limited to the areas in the build
 * so far, with the client's endpoint and proxies taken from [client], and the client's secret
 * storage and callback server announced.
 */
@Configuration
@ComponentScan(
  basePackages = [
    "com.jetbrains.vscode.ai.backend.services.licensing", "com.jetbrains.vscode.ai.backend.services.vscode",
    "com.jetbrains.vscode.ai.backend.usagestatistics", "com.jetbrains.vscode.ai.backend.features",
    "com.jetbrains.vscode.ai.backend.exceptionSubmitter", "com.jetbrains.vscode.ai.backend.services.llmTools",
    "com.jetbrains.vscode.ai.backend.taskApi", "ai.grazie.code.lsp.server",
  ],
)
@Import(SettingsServiceImpl::class, BackendContextImpl::class, QuotaManager::class)
open class BuiltAreasConfiguration {
  @Bean
  open fun appScope() = AppScope()

  @Bean
  open fun configurationClient(context: StatisticsServiceContext): ConfigurationClient = StatisticsUtils.createClient(context)
}

fun realContainer(client: RecordingClient, vararg args: String) = container(ApplicationProfile.REAL, client, *args)

fun container(profile: String, client: RecordingClient, vararg args: String): AnnotationConfigApplicationContext {
  val cli = CommandLineArgumentsProviderImpl(arrayOf("--extensionVersion=1.0.0-test", *args))
  val context = AnnotationConfigApplicationContext().apply {
    registerBean(CommandLineArgumentsProvider::class.java, Supplier<CommandLineArgumentsProvider> { cli })
    registerBean(RemoteEndpoint::class.java, Supplier { client.endpoint })
    registerBean(SecretStorageBridgeProxy::class.java, Supplier { proxy<SecretStorageBridgeProxy>(client) })
    registerBean(VsCodeEnvProxy::class.java, Supplier { proxy<VsCodeEnvProxy>(client) })
    registerBean(HttpServerProxy::class.java, Supplier { proxy<HttpServerProxy>(client) })
    registerBean(StatisticsProxy::class.java, Supplier { proxy<StatisticsProxy>(client) })
    register(BuiltAreasConfiguration::class.java)
    environment.setActiveProfiles(profile)
    // The client's secret storage is there from the start: a bean that reads a secret while the
    // container is still being built would otherwise wait for it with the container's lock held.
    beanFactory.addBeanPostProcessor(object : BeanPostProcessor {
      override fun postProcessAfterInitialization(bean: Any, beanName: String) = bean.also { (it as? SecretStorageBridge)?.initialized() }
    })
  }
  initPlatformAccess(PlatformAccess(context))
  context.refresh()
  context.getBean(LanguageClientProvider::class.java).client = client.client
  // What the client sends first: its callback server is there.
  context.getBean(HttpServerBridge::class.java).initialized()
  return context
}

private inline fun <reified T> proxy(client: RecordingClient): T = ServiceEndpoints.toServiceObject(client.endpoint, T::class.java)
