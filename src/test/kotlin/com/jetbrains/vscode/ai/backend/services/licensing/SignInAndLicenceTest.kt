/*
 * Tests sign-in to the account service and the licence state that follows, end to end in
 * realContainer against servers from StandInServers, plus two helpers of the activation code. The
 * sign-in tests act as the editor would. They take the callback port from the client's
 * httpserver/start request and the state from the URL passed to vscode/env/openExternal. Then they
 * deliver the redirect through HttpServerBridge.request with that state and a code, and check what
 * the token endpoint received and what the client was told. waitUntil polls for conditions that
 * change on other threads.
 */
package com.jetbrains.vscode.ai.backend.services.licensing

import ai.grazie.code.lsp.server.server.GrazieContextProvider
import com.intellij.ml.llm.activation.presentation.AiaScreen
import com.intellij.ml.llm.activation.presentation.AiaScreenManager
import com.jetbrains.vscode.ai.backend.RecordingClient
import com.jetbrains.vscode.ai.backend.persistentFile
import com.jetbrains.vscode.ai.backend.realContainer
import com.jetbrains.vscode.ai.backend.services.licensing.facades.jba.JbaHandler
import com.jetbrains.vscode.ai.backend.services.vscode.HttpServerBridge
import com.jetbrains.vscode.ai.backend.services.vscode.Request
import com.jetbrains.vscode.ai.backend.services.vscode.SecretStorageStoreRequest
import com.jetbrains.vscode.ai.backend.services.vscode.SecretStorageDeleteRequest
import com.intellij.ml.llm.activation.platform.JulPlatformLogger
import com.jetbrains.vscode.ai.backend.ensurePlatformAccess
import com.jetbrains.vscode.ai.backend.services.licensing.activation.ServiceSupport
import com.jetbrains.vscode.ai.backend.services.licensing.activation.utils.catch
import com.jetbrains.vscode.ai.backend.services.licensing.facades.jba.JBAccount
import com.jetbrains.vscode.ai.backend.services.licensing.facades.jba.JbaAuthenticated
import com.jetbrains.vscode.ai.backend.services.licensing.facades.jba.JbaService
import com.jetbrains.vscode.ai.backend.services.vscode.SecretStorageGetResponse
import java.net.URI
import kotlin.time.Duration.Companion.hours
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import kotlinx.datetime.Clock
import kotlinx.serialization.json.Json
import org.springframework.context.support.GenericApplicationContext
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import org.junit.jupiter.api.Test
import standin.StandInServers

class SignInAndLicenceTest {
  @Test
  fun `sign-in stores the account, the licence service refuses, and logout and reset forget the account and the licence choice`() {
    StandInServers().use { servers ->
      persistentFile("environment.json").writeText(servers.environmentJson())
      // A licence choice kept from an earlier session.
      val preferences = persistentFile("LicensePreferences.json").apply { writeText("""{"selectedLicenseId":"x"}""") }
      val client = RecordingClient()
      realContainer(client).use { context ->
        val bridge = context.getBean(AiaScreenManagerBridge::class.java)
        bridge.initialized()
        client.awaitNotification("screenManager/screen") { (it as ScreenDescriptor).kind == ScreenKind.JBA_USER_LOGIN }

        bridge.intent(IntentDescriptor(IntentKind.LOG_IN))
        // Choosing to log in makes the program ask the client to start a callback server and to
        // open an authorization URL.
        val port = client.awaitRequest("httpserver/start") as Int
        val authorize = URI(client.awaitRequest("vscode/env/openExternal") as String)
        // The redirect must carry the same state value as the authorization URL, taken here from
        // its query string.
        val state = authorize.query.split('&').first { it.startsWith("state=") }.substringAfter('=')
        val page = context.getBean(HttpServerBridge::class.java)
          .request(Request(port, "GET", "http://localhost:$port/?code=abc&state=$state", "")).get()!!

        assertEquals(200, page.statusCode)
        val stored = client.awaitNotification("secretStorage/store") as SecretStorageStoreRequest
        assertEquals("jetbrains.ai.jba", stored.key)
        assertEquals("abc", servers.tokenRequests.single()["code"])
        // The sign-in succeeded, but no licence is granted, so the screen moves to the
        // missing-licence one. The quick pick syncs with nothing available or active, and no
        // Grazie token is set.
        client.awaitNotification("screenManager/screen") { (it as ScreenDescriptor).kind == ScreenKind.AIP_LICENSE_MISSING }
        val sync = client.awaitNotification("licenseQuickPick/sync") as LicenseQuickPick.SyncRequest
        assertNull(sync.available)
        assertNull(sync.active)
        assertNull(context.getBean(GrazieContextProvider::class.java).grazieContext.value?.token)

        val jba = context.getBean(JbaHandler::class.java)
        // resetLicense removes the stored licence choice file, which the test does not see at
        // once, hence the wait; logout then deletes the stored account and returns to the login
        // screen.
        jba.resetLicense()
        waitUntil { !preferences.exists() }
        jba.logout()
        assertEquals("jetbrains.ai.jba", (client.awaitNotification("secretStorage/delete") as SecretStorageDeleteRequest).key)
        waitUntil { context.getBean(AiaScreenManager::class.java).activeScreenFlow.value is AiaScreen.JbaUserLogin }
        assertFalse(preferences.exists())
      }
    }
  }

  @Test
  fun `two sign-ins at once both end with their own redirect, and an expired token that cannot be refreshed signs in again`() {
    StandInServers().use { servers ->
      persistentFile("environment.json").writeText(servers.environmentJson())
      // A token that expired an hour ago, with a refresh token that the stand-in refuses.
      val expired = JbaAuthenticated(Clock.System.now() - 2.hours, Environment("Stand-in", "", ""), JBAccount("", "", 3600, "", "", ""))
      // Every secretStorage/get is answered with the expired account, so the program starts from
      // it and has to refresh it.
      val client = RecordingClient { method, _ ->
        if (method == "secretStorage/get") SecretStorageGetResponse(Json.encodeToString(JbaAuthenticated.serializer(), expired)) else true
      }
      realContainer(client).use { context ->
        val jba = context.getBean(JbaService::class.java)
        waitUntil { context.getBean(EnvironmentService::class.java).state.value is EnvironmentService.State.Ok }
        runBlocking(Dispatchers.Default) {
          // Two logins run at once on Dispatchers.Default; each must open its own authorization
          // URL with its own state, which the wait below counts.
          val logins = List(2) { async { jba.login() } }
          waitUntil { client.requests.count { it.first == "vscode/env/openExternal" } == 2 }
          val port = client.awaitRequest("httpserver/start") as Int
          // Each redirect carries its index in the code, c0 then c1, and its own login's state, so
          // the token endpoint must see both codes.
          client.requests.filter { it.first == "vscode/env/openExternal" }.forEachIndexed { i, (_, url) ->
            val state = URI(url as String).query.split('&').first { it.startsWith("state=") }.substringAfter('=')
            context.getBean(HttpServerBridge::class.java).request(Request(port, "GET", "http://localhost:$port/?code=c$i&state=$state", "")).get()
            // The second redirect comes after the first sign-in has ended.
            waitUntil { logins.count { it.isCompleted } > i }
          }
          // Both logins end authenticated, not only the one whose redirect came first.
          assertEquals(2, logins.awaitAll().filterIsInstance<JbaAuthenticated>().size)
        }
        assertEquals(listOf("c0", "c1"), servers.tokenRequests.mapNotNull { it["code"] }.sorted())
      }
    }
  }

  @Test
  fun `a logged block gives up when its coroutine is cancelled, and a service without a bean is its fallback`() {
    ensurePlatformAccess()
    val logger = JulPlatformLogger("test")
    var carriedOn = false
    runBlocking {
      // The block only suspends; if catch swallowed the cancellation, the line after it would set
      // carriedOn.
      val job = launch { logger.catch { awaitCancellation() }; carriedOn = true }
      // Lets the launched coroutine start and suspend before it is cancelled.
      yield()
      job.cancelAndJoin()
    }
    assertFalse(carriedOn)
    // An empty, refreshed Spring context has no Runnable bean, so the instance has to come from
    // withFallback.
    val support = ServiceSupport(GenericApplicationContext().apply { refresh() }, Runnable::class).withFallback(Runnable {})
    assertNotNull(support.instance)
  }

  /**
   * Polls up to 500 times at 20 ms, about 10 seconds, then fails.
   */
  private fun waitUntil(condition: () -> Boolean) {
    repeat(500) { if (condition()) return; Thread.sleep(20) }
    throw AssertionError("condition not reached")
  }
}
