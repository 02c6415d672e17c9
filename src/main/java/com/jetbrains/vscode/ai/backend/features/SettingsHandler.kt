/*
 * Defines the lsp4j notification "settings/sync" (segment plus name), which delivers setting
 * descriptors in a map and expects no reply.
 */
package com.jetbrains.vscode.ai.backend.features

import org.eclipse.lsp4j.jsonrpc.services.JsonNotification
import org.eclipse.lsp4j.jsonrpc.services.JsonSegment

const val SETTINGS_PREFIX = "settings"
const val SETTINGS_SYNC = "sync"

@JsonSegment(SETTINGS_PREFIX)
interface SettingsHandler {

  @JsonNotification(SETTINGS_SYNC)
  fun sync(descriptors: Map<String, SettingDescriptor>)
}
