/*
 * Fixed build facts for activation. It always reports a community edition and an empty platform
 * prefix, while EAP licensing follows isEap, read on every access.
 */
package com.jetbrains.vscode.ai.backend.services.licensing.activation.repository

import com.intellij.ml.llm.activation.data.repos.IdeBuildInfoRepository
import com.jetbrains.vscode.ai.backend.services.isEap
import org.springframework.context.annotation.Lazy
import org.springframework.context.annotation.Profile
import org.springframework.stereotype.Component

@Lazy
@Component
@Profile("real")
class IdeBuildInfoRepositoryImpl: IdeBuildInfoRepository {
    override val isCommunityEdition: Boolean
        get() = true
    override val isEapLicensing: Boolean
        get() = isEap
    override val idePlatformPrefix: String
        get() = ""
}
