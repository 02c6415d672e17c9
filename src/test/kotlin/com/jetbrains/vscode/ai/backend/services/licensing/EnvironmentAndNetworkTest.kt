/*
 * Tests how the real container picks its endpoints and reports network failures. Each test
 * prepares environment.json in the persistent folder, or leaves it absent, and starts
 * realContainer over a RecordingClient. It then waits for healthSupervisor/failure notifications
 * of a given kind, while retries and settings syncs start new fetches. The file is deleted before
 * and after each test so that one test's endpoints never reach the next. lastSeen makes successive
 * waits take notifications in order.
 */
package com.jetbrains.vscode.ai.backend.services.licensing

import com.jetbrains.vscode.ai.backend.ProxyRecorder
import com.jetbrains.vscode.ai.backend.RecordingClient
import com.jetbrains.vscode.ai.backend.features.SettingDescriptor
import com.jetbrains.vscode.ai.backend.keytool
import com.jetbrains.vscode.ai.backend.persistentFile
import com.jetbrains.vscode.ai.backend.realContainer
import com.jetbrains.vscode.ai.backend.services.SettingsService
import com.jetbrains.vscode.ai.backend.sslContext
import com.jetbrains.vscode.ai.backend.services.licensing.proxy.ProxyManager
import com.jetbrains.vscode.ai.backend.services.licensing.proxy.ProxyManagerBridgeHandler
import com.jetbrains.vscode.ai.backend.services.licensing.proxy.ProxyState
import com.jetbrains.vscode.ai.backend.services.licensing.proxy.SetProxyParams
import com.jetbrains.vscode.ai.backend.services.licensing.ssl.AddCertificateParams
import com.jetbrains.vscode.ai.backend.services.licensing.ssl.CertificateManagerBridgeHandler
import com.jetbrains.vscode.ai.backend.services.licensing.ssl.RemoveCertificateParams
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import kotlin.test.assertIs
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import standin.StandInServers

class EnvironmentAndNetworkTest {
  private val environmentFile = persistentFile("environment.json")
  private val client = RecordingClient()

  @BeforeEach
  @AfterEach
  fun forgetEnvironment() {
    environmentFile.delete()
  }

  @Test
  fun `environment json chooses the endpoints, a failed fetch is reported by kind and a retry fetches again`() {
    // The port comes from a socket that is closed at once, so nothing listens there until the
    // servers start on it, and the first fetch fails with NETWORK.
    val port = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }
    environmentFile.writeText(StandInServers.environmentJson("http://127.0.0.1:$port"))
    realContainer(client).use { context ->
      context.getBean(HealthSupervisor::class.java).initialized()
      val failure = client.awaitFailure(FailureKind.NETWORK)

      StandInServers(port).use {
        // The retry names the uuid carried by the failure it answers.
        context.getBean(HealthSupervisor::class.java).retry(failure.onRetryUuid!!)
        client.awaitFailure(FailureKind.NONE)
      }
      val settings = context.getBean(SettingsService::class.java)
      // The servers are closed by now, so a fetch started by the region change fails with NETWORK.
      // Once environment.json is deleted, the CHINA region gives UNKNOWN instead.
      settings.sync(mapOf("jetbrainsAI.region" to SettingDescriptor("jetbrainsAI.region", "string", "AMERICAS")))
      client.awaitFailure(FailureKind.NETWORK)
      environmentFile.delete()
      settings.sync(mapOf("jetbrainsAI.region" to SettingDescriptor("jetbrainsAI.region", "string", "CHINA")))
      client.awaitFailure(FailureKind.UNKNOWN)
    }
  }

  @Test
  fun `without environment json the staging flag chooses the staging endpoints, fetched through the proxy from the command line or from setProxy`() {
    ProxyRecorder().use { first ->
      ProxyRecorder().use { second ->
        realContainer(client, "--staging", "--proxyHost=127.0.0.1", "--proxyPort=${first.port}").use { context ->
          first.awaitRequest("CONNECT accounts-staging.vendor.example:443")

          // setProxy moves later traffic to the second proxy, and turning isStaging off sends the
          // next fetch to the other host through it.
          context.getBean(ProxyManagerBridgeHandler::class.java).setProxy(SetProxyParams("127.0.0.1", second.port))
          context.getBean(SettingsService::class.java).sync(mapOf("jetbrains.ai.isStaging" to SettingDescriptor("jetbrains.ai.isStaging", "boolean", "false")))
          second.awaitRequest("CONNECT www.vendor.example:443")

          context.getBean(ProxyManagerBridgeHandler::class.java).clearProxy()
          assertIs<ProxyState.NotConfigured>(context.getBean(ProxyManager::class.java).state.value)
        }
      }
    }
  }

  @Test
  fun `a self-signed HTTPS endpoint fails with SSL until its certificate is added`(@TempDir dir: File) {
    val keyStore = File(dir, "server.p12")
    keytool("-genkeypair", "-alias", "local", "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-validity", "2", "-keystore", keyStore.path, "-storepass", "secret")
    val certificate = keytool("-exportcert", "-rfc", "-alias", "local", "-keystore", keyStore.path, "-storepass", "secret")
    val https = sslContext(keyStore)
    StandInServers(https = https).use { servers ->
      environmentFile.writeText(servers.environmentJson())
      realContainer(client).use { context ->
        context.getBean(HealthSupervisor::class.java).initialized()
        val failure = client.awaitFailure(FailureKind.SSL)

        val certificates = context.getBean(CertificateManagerBridgeHandler::class.java)
        certificates.addCertificate(AddCertificateParams("local", certificate))
        context.getBean(HealthSupervisor::class.java).retry(failure.onRetryUuid!!)
        client.awaitFailure(FailureKind.NONE)

        // A new server, so that a new connection is made without the removed certificate.
        certificates.removeCertificate(RemoveCertificateParams("local"))
        StandInServers(https = https).use { other ->
          environmentFile.writeText(other.environmentJson())
          // The region sync starts a fresh fetch against the new server's endpoints.
          context.getBean(SettingsService::class.java).sync(mapOf("jetbrainsAI.region" to SettingDescriptor("jetbrainsAI.region", "string", "AMERICAS")))
          client.awaitFailure(FailureKind.SSL)
        }
      }
    }
  }

  /** Waits for a failure notification of [kind] that came after the one waited for last. */
  private fun RecordingClient.awaitFailure(kind: FailureKind): FailureDescriptor {
    // Polls up to 1500 times at 20 ms, about 30 seconds, then fails and lists every notification
    // received.
    repeat(1500) {
      // Only notifications after lastSeen count, so two waits for the same kind, such as NETWORK
      // twice in the first test, need two separate notifications.
      val index = notifications.withIndex().indexOfFirst { (i, it) ->
        i > lastSeen && it.first == "healthSupervisor/failure" && (it.second as FailureDescriptor).kind == kind
      }
      if (index >= 0) return (notifications[index].second as FailureDescriptor).also { lastSeen = index }
      Thread.sleep(20)
    }
    throw AssertionError("no $kind failure after #$lastSeen: ${notifications.map { it.second }}")
  }

  /**
   * Index of the last failure returned; it starts at -1, so the first wait searches from the
   * beginning.
   */
  private var lastSeen = -1
}
