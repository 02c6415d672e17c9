/*
 * Stores and returns a default model id for each chat mode. All defaults are kept as one map under
 * the defaultChatModels key of the user cache, keyed by the mode's name.
 */
package com.jetbrains.vscode.ai.backend.services

import com.jetbrains.vscode.ai.backend.features.DefaultsHandler
import com.jetbrains.vscode.ai.backend.features.GetDefaultModeIdParams
import com.jetbrains.vscode.ai.backend.features.GetDefaultModeIdResponse
import com.jetbrains.vscode.ai.backend.features.SetDefaultModeIdParams
import java.util.concurrent.CompletableFuture
import org.springframework.stereotype.Component

@Component
class DefaultsHandlerImpl(
    private val userCacheService: UserCacheService
) : DefaultsHandler {
    override fun getDefaultModelId(params: GetDefaultModeIdParams): CompletableFuture<GetDefaultModeIdResponse> {
        // With no stored map, every mode gets a null default. A mode missing from the map also
        // yields null.
        val cache = userCacheService.getMapValue("defaultChatModels")
        if (cache == null) {
            return CompletableFuture.completedFuture(GetDefaultModeIdResponse(null))
        }

        val modeName = params.mode.name

        val defaultModelId = cache[modeName]
        return CompletableFuture.completedFuture(GetDefaultModeIdResponse(defaultModelId))
    }

    override fun setDefaultModelId(params: SetDefaultModeIdParams) {
        // Copies the stored map, or starts an empty one, then overwrites this mode's entry and
        // writes the whole map back, so other modes' defaults are kept.
        val cache = userCacheService.getMapValue("defaultChatModels")?.toMutableMap() ?: mutableMapOf()
        val modeName = params.mode.name
        cache[modeName] = params.modelId
        userCacheService.setMapValue("defaultChatModels", cache)
    }
}
