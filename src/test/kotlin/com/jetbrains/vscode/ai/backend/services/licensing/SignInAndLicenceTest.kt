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
import java.net.URI
import kotlin.test.assertEquals
import kotlin.test.assertFalse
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
        val port = client.awaitRequest("httpserver/start") as Int
        val authorize = URI(client.awaitRequest("vscode/env/openExternal") as String)
        val state = authorize.query.split('&').first { it.startsWith("state=") }.substringAfter('=')
        val page = context.getBean(HttpServerBridge::class.java)
          .request(Request(port, "GET", "http://localhost:$port/?code=abc&state=$state", "")).get()!!

        assertEquals(200, page.statusCode)
        val stored = client.awaitNotification("secretStorage/store") as SecretStorageStoreRequest
        assertEquals("jetbrains.ai.jba", stored.key)
        assertEquals("abc", servers.tokenRequests.single()["code"])
        client.awaitNotification("screenManager/screen") { (it as ScreenDescriptor).kind == ScreenKind.AIP_LICENSE_MISSING }
        val sync = client.awaitNotification("licenseQuickPick/sync") as LicenseQuickPick.SyncRequest
        assertNull(sync.available)
        assertNull(sync.active)
        assertNull(context.getBean(GrazieContextProvider::class.java).grazieContext.value?.token)

        val jba = context.getBean(JbaHandler::class.java)
        jba.resetLicense()
        waitUntil { !preferences.exists() }
        jba.logout()
        assertEquals("jetbrains.ai.jba", (client.awaitNotification("secretStorage/delete") as SecretStorageDeleteRequest).key)
        waitUntil { context.getBean(AiaScreenManager::class.java).activeScreenFlow.value is AiaScreen.JbaUserLogin }
        assertFalse(preferences.exists())
      }
    }
  }

  private fun waitUntil(condition: () -> Boolean) {
    repeat(500) { if (condition()) return; Thread.sleep(20) }
    throw AssertionError("condition not reached")
  }
}
