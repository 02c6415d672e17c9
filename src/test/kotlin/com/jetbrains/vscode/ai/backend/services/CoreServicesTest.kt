/*
 * Tests the settings service and the defaults handler on their own. The first test runs
 * SettingsServiceImpl through three syncs and checks what a registered setting's subscriber saw
 * and how often onInit ran. The second writes a default model id through DefaultsHandlerImpl over
 * a user cache in a temporary folder, then reads it back through a second handler over the same
 * folder.
 */
package com.jetbrains.vscode.ai.backend.services

import ai.grazie.code.lsp.server.features.CachesConfig
import com.jetbrains.vscode.ai.backend.cli.CommandLineArgumentsProviderImpl
import com.jetbrains.vscode.ai.backend.features.GetDefaultModeIdParams
import com.jetbrains.vscode.ai.backend.features.SetDefaultModeIdParams
import com.jetbrains.vscode.ai.backend.features.SettingDescriptor
import com.jetbrains.vscode.ai.backend.services.chat.ChatMode
import java.nio.file.Files
import java.nio.file.Path
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class CoreServicesTest {
  @Test
  fun `settings sync reaches a setting's subscribers and a setting missing from a sync falls back to its default, or to none`() {
    val settings = SettingsServiceImpl()
    val region = settings.register("jetbrainsAI.region", "EU")
    val seen = mutableListOf<String>()
    region.subscribe { seen += region.get() }
    var inits = 0
    settings.onInit { inits++ }

    // The second setting is only synced, never registered, so it has no default.
    settings.sync(mapOf("jetbrainsAI.region" to SettingDescriptor("jetbrainsAI.region", "string", "AMERICAS"), "editor.x" to SettingDescriptor("editor.x", "string", "1")))
    settings.sync(mapOf("jetbrainsAI.region" to SettingDescriptor("jetbrainsAI.region", "string", "AMERICAS")))
    settings.sync(emptyMap())

    // Trace: the first sync sets AMERICAS. The second repeats it and adds nothing to seen. The
    // third omits the key, so the default EU comes back. onInit counts one call over all three
    // syncs.
    assertEquals(listOf("AMERICAS", "EU"), seen)
    assertEquals(1, inits)
  }

  @Test
  fun `the default model id is stored in the user cache and read back after a restart`(@TempDir caches: Path) {
    val cli = CommandLineArgumentsProviderImpl(arrayOf("--globalCachesFolder=$caches"))
    val defaults = DefaultsHandlerImpl(UserCacheServiceImpl(CachesConfig(cli)))

    defaults.setDefaultModelId(SetDefaultModeIdParams(ChatMode.Agent, "m1"))

    assertTrue(Files.readString(caches.resolve("user.json")).contains("\"Agent\": \"m1\""))
    // A new handler and cache over the same folder act as a restart, so m1 can only come from
    // user.json on disk; Chat was never set and gives a null id.
    val restarted = DefaultsHandlerImpl(UserCacheServiceImpl(CachesConfig(cli)))
    assertEquals("m1", restarted.getDefaultModelId(GetDefaultModeIdParams(ChatMode.Agent)).get().modelId)
    assertNull(restarted.getDefaultModelId(GetDefaultModeIdParams(ChatMode.Chat)).get().modelId)
  }
}
