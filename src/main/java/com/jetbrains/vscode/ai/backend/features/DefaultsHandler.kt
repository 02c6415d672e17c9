/*
 * Declares a JSON-RPC interface for reading and setting the default chat model id.
 */
package com.jetbrains.vscode.ai.backend.features

import org.eclipse.lsp4j.jsonrpc.services.JsonNotification
import org.eclipse.lsp4j.jsonrpc.services.JsonSegment
import java.util.concurrent.CompletableFuture

const val DEFAULTS_PREFIX = "defaults"

/**
 * Combined with the segment prefix, the full method name becomes defaults/chat/getModelId, and
 * likewise defaults/chat/setModelId below.
 */
const val GET_DEFAULT_MODEL_ID = "chat/getModelId"

const val SET_DEFAULT_MODEL_ID = "chat/setModelId"

@JsonSegment(DEFAULTS_PREFIX)
interface DefaultsHandler {
  @JsonNotification(GET_DEFAULT_MODEL_ID)
  fun getDefaultModelId(params: GetDefaultModeIdParams): CompletableFuture<GetDefaultModeIdResponse>

  @JsonNotification(SET_DEFAULT_MODEL_ID)
  fun setDefaultModelId(params: SetDefaultModeIdParams)
}
