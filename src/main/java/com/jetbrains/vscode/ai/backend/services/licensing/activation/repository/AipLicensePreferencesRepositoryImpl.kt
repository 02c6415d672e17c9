/*
 * Presents the stored licence selection as a flow of AipLicensePreferences and writes changes
 * back. The Repository item is mapped in the given scope into that flow. updateStoredPreferences
 * reads the flow's current value, applies the caller's transform and stores the result.
 */
package com.jetbrains.vscode.ai.backend.services.licensing.activation.repository

import com.intellij.ml.llm.activation.data.model.AipLicenseId
import com.intellij.ml.llm.activation.data.model.AipLicensePreferences
import com.intellij.ml.llm.activation.data.repos.AipLicensePreferencesRepository
import com.jetbrains.vscode.ai.backend.map
import com.jetbrains.vscode.ai.backend.services.Repository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.serialization.Serializable
import org.springframework.context.annotation.Lazy
import org.springframework.context.annotation.Profile
import org.springframework.stereotype.Component

@Lazy
@Component
@Profile("real")
class AipLicensePreferencesRepositoryImpl(cs: CoroutineScope,
                                          private val repository: Repository<LicensePreferences?>
) : AipLicensePreferencesRepository {
    private val aipPreferencesFlow = repository.item.map(cs) { it.toAipPreferences() }

    override fun loadPreferences(): Flow<AipLicensePreferences> = aipPreferencesFlow

    override suspend fun updateStoredPreferences(transform: (AipLicensePreferences) -> AipLicensePreferences) {
        val newPrefs = transform(aipPreferencesFlow.value)
        // Only the selected licence id is written back, so a transform that clears the id stores
        // null.
        repository.item.value = LicensePreferences(newPrefs.selectedLicenseId?.value)
    }

    // Built from the repository's current value, not from the receiver
    private fun LicensePreferences?.toAipPreferences(): AipLicensePreferences {
        val selectedLicenseId = repository.item.value?.selectedLicenseId
        // A stored id "x" gives AipLicensePreferences(AipLicenseId("x")). A null item or a null id
        // gives EMPTY.
        return if(selectedLicenseId != null) {
            AipLicensePreferences(AipLicenseId(selectedLicenseId))
        } else {
            AipLicensePreferences.EMPTY
        }
    }

    /**
     * This is the stored form of the preferences, which is why it must stay serializable.
     */
    @Serializable
    data class LicensePreferences(val selectedLicenseId: String?)
}
