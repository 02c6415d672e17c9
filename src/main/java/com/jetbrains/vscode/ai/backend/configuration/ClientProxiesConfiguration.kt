/*
 * Builds the JSON-RPC proxies that the real and mock profiles use to call the client, all from one
 * remote endpoint taken from the launcher. Each proxy bean is created only on first use, and its
 * endpoint parameter is lazy too, so building the context never asks the launcher for its
 * endpoint.
 */
package com.jetbrains.vscode.ai.backend.configuration

import com.jetbrains.vscode.ai.backend.LauncherProvider
import com.jetbrains.vscode.ai.backend.features.StatisticsProxy
import com.jetbrains.vscode.ai.backend.services.vscode.HttpServerProxy
import com.jetbrains.vscode.ai.backend.services.vscode.SecretStorageBridgeProxy
import com.jetbrains.vscode.ai.backend.services.vscode.VsCodeEnvProxy
import org.eclipse.lsp4j.jsonrpc.RemoteEndpoint
import org.eclipse.lsp4j.jsonrpc.services.ServiceEndpoints
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration
import org.springframework.context.annotation.Lazy
import org.springframework.context.annotation.Profile

/**
 * The server-to-client calls, made from the launcher's remote endpoint. They are lazy: the launcher
 * needs the server, which needs them.
 */
@Configuration
@Profile(ApplicationProfile.REAL, ApplicationProfile.MOCK)
class ClientProxiesConfiguration {
  /**
   * Resolved on the first call through any proxy, not when the context starts.
   */
  @Bean @Lazy
  fun remoteEndpoint(launcherProvider: LauncherProvider): RemoteEndpoint = launcherProvider.getLauncher().remoteEndpoint

  @Bean @Lazy
  fun secretStorageBridgeProxy(@Lazy endpoint: RemoteEndpoint): SecretStorageBridgeProxy = proxy(endpoint)

  @Bean @Lazy
  fun vsCodeEnvProxy(@Lazy endpoint: RemoteEndpoint): VsCodeEnvProxy = proxy(endpoint)

  @Bean @Lazy
  fun httpServerProxy(@Lazy endpoint: RemoteEndpoint): HttpServerProxy = proxy(endpoint)

  @Bean @Lazy
  fun statisticsProxy(@Lazy endpoint: RemoteEndpoint): StatisticsProxy = proxy(endpoint)

  /**
   * ServiceEndpoints.toServiceObject maps the JSON-RPC annotated methods of T onto requests and
   * notifications over the endpoint; the reified T lets each bean name its interface by its return
   * type alone.
   */
  private inline fun <reified T> proxy(endpoint: RemoteEndpoint): T = ServiceEndpoints.toServiceObject(endpoint, T::class.java)
}
