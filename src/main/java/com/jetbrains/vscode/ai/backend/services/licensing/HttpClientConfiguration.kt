/*
 * Provides the Java HttpClient bean, built with the certificate manager's SSL context and the
 * proxy manager's selector and authenticator, so requests sent through it use those certificates
 * and proxy settings.
 */
package com.jetbrains.vscode.ai.backend.services.licensing

import com.jetbrains.vscode.ai.backend.services.licensing.proxy.ProxyManager
import com.jetbrains.vscode.ai.backend.services.licensing.ssl.CertificateManager
import java.net.http.HttpClient
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration

@Configuration
open class HttpClientConfiguration(
  private val certificateManager: CertificateManager,
  private val proxyManager: ProxyManager,
) {
  @Bean
  open fun httpClient(): HttpClient {
    return HttpClient.newBuilder()
      .apply {
        sslContext(certificateManager.sslContext)
        proxy(proxyManager.proxySelector)
        authenticator(proxyManager.authenticator)
      }
      .build()
  }
}
