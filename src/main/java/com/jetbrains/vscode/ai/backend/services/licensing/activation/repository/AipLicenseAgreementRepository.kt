/*
 * Persists the accepted licence agreement version through a generic Repository whose item holds a
 * nullable serializable wrapper. Reading returns the wrapped version string, and accepting logs
 * the version and replaces the stored wrapper.
 */
package com.jetbrains.vscode.ai.backend.services.licensing.activation.repository

import com.intellij.ml.llm.activation.platform.AiaPlatformLogger
import com.intellij.ml.llm.activation.platform.platformAccess

import com.intellij.ml.llm.activation.data.repos.AipLicenseAgreementRepository
import com.intellij.ml.llm.activation.platform.info
import com.jetbrains.vscode.ai.backend.services.Repository
import java.lang.invoke.MethodHandles
import kotlinx.serialization.Serializable
import org.springframework.context.annotation.Lazy
import org.springframework.context.annotation.Profile
import org.springframework.stereotype.Component

private val LOG: AiaPlatformLogger = platformAccess.getLogger(MethodHandles.lookup().lookupClass().kotlin)

/**
 * The licence agreement version the user accepted, kept in the client's secret storage.
 */
@Component
@Lazy
@Profile("real")
class AipLicenseAgreementRepositoryImpl(private val repository: Repository<LocalAcceptedVersion?>) : AipLicenseAgreementRepository {
  // Returns null when nothing has been accepted yet, because the stored item is then null.
  override suspend fun acceptedVersion(): String? = repository.item.value?.version

  override suspend fun accept(version: String) {
    info(LOG, "Licence agreement $version accepted")
    // Overwrites any earlier value, so only the most recently accepted version is kept.
    repository.item.value = LocalAcceptedVersion(version)
  }

  // Marked for kotlinx serialization so that the repository can persist it as a single version
  // field.
  @Serializable
  data class LocalAcceptedVersion(val version: String)
}
