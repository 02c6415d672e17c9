/*
 * Provides, under the "real" profile, a lazily created singleton repository reporting that no IDE
 * license applies.
 */
package com.jetbrains.vscode.ai.backend.services.licensing.activation.repository

import com.intellij.ml.llm.activation.data.model.IdeLicenseStatus
import com.intellij.ml.llm.activation.data.repos.IdeLicenseRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.springframework.context.annotation.Lazy
import org.springframework.context.annotation.Profile
import org.springframework.stereotype.Component

@Profile("real")
@Lazy
@Component
object NoIdeLicenseRepositoryImpl : IdeLicenseRepository {
    /**
     * A read-only view of a state flow that nothing else holds, so it stays
     * IdeLicenseNotApplicable and every collector sees only that value.
     */
    override val licenseStatusFlow: Flow<IdeLicenseStatus> =
        MutableStateFlow<IdeLicenseStatus>(IdeLicenseStatus.IdeLicenseNotApplicable).asStateFlow()
}
