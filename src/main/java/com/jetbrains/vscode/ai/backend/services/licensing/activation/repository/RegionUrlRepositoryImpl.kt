/*
 * Backs the region URL repository with the environment service's URL mapping, under the "real"
 * profile.
 */
package com.jetbrains.vscode.ai.backend.services.licensing.activation.repository

import com.intellij.ml.llm.activation.data.model.RegionUrl
import com.intellij.ml.llm.activation.data.repos.RegionUrlRepository
import com.jetbrains.vscode.ai.backend.services.licensing.EnvironmentService
import org.springframework.context.annotation.Lazy
import org.springframework.context.annotation.Profile
import org.springframework.stereotype.Component

@Profile("real")
@Lazy
@Component
class RegionUrlRepositoryImpl(
    private val environmentService: EnvironmentService
) : RegionUrlRepository {
    /**
     * Wraps whatever EnvironmentService.mapUrl returns for the raw URL in a RegionUrl; any
     * exception from mapUrl reaches the caller unchanged.
     */
    override suspend fun mapRegionUrl(rawUrl: String): RegionUrl {
        return RegionUrl(environmentService.mapUrl(rawUrl))
    }
}
