/*
 * Supplies the Spring beans the AI Assistant activation code depends on: a license client, several
 * state stores, an activation manager, a screen manager, a quota processor and three persisted
 * repositories. Every bean is marked @Lazy, so each is created when first requested rather than at
 * context startup. Beans that take a CoroutineScope receive the scope bean from the context. Two
 * repositories keep JSON in SecretStorage under fixed keys and one keeps JSON in a file; all three
 * encode and decode through the shared JSON instance with the type's own serializer.
 */
package com.jetbrains.vscode.ai.backend.services.licensing.activation

import com.intellij.ml.llm.activation.presentation.AiaActivationScreenManager
import com.intellij.ml.llm.activation.presentation.AiaScreenManager
import com.intellij.ml.llm.activation.presentation.model.WindowId
import com.intellij.ml.llm.activation.state.impl.AiaActivationManagerImpl
import com.intellij.ml.llm.activation.state.impl.data.AieProvisionStore
import com.intellij.ml.llm.activation.state.impl.data.AipLicensePreferencesStore
import com.intellij.ml.llm.activation.state.impl.data.GrazieExternalQuotaProcessorImpl
import com.intellij.ml.llm.activation.state.impl.data.IdeBuildInfoStore
import com.intellij.ml.llm.activation.state.impl.data.IdeLicenseStore
import com.intellij.ml.llm.activation.state.impl.data.JbaUserStore
import com.intellij.ml.llm.activation.state.manager.AiaActivationManager
import com.intellij.ml.llm.activation.state.manager.GrazieExternalQuotaProcessor
import com.jetbrains.vscode.ai.backend.services.FileRepository
import com.jetbrains.vscode.ai.backend.services.JSON
import com.jetbrains.vscode.ai.backend.services.Repository
import com.jetbrains.vscode.ai.backend.services.SecretRepository
import com.jetbrains.vscode.ai.backend.services.licensing.activation.repository.AipLicenseAgreementRepositoryImpl
import com.jetbrains.vscode.ai.backend.services.licensing.activation.repository.AipLicensePreferencesRepositoryImpl
import com.jetbrains.vscode.ai.backend.services.licensing.facades.jba.JbaAuthenticated
import com.jetbrains.vscode.ai.backend.services.vscode.SecretStorage
import fleet.common.E.LicenseClient
import fleet.common.E.i
import kotlinx.coroutines.CoroutineScope
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration
import org.springframework.context.annotation.Lazy
import org.springframework.context.annotation.Profile

/**
 * The profile applies to the whole class, so none of these beans exist unless "real" is active; a
 * ServiceSupport lookup for one of these types then finds no bean and throws unless it was given a
 * fallback.
 */
@Profile("real")
@Configuration
class AiaConfiguration {

  @Lazy
  @Bean
  fun getLicenseClient(cs: CoroutineScope): LicenseClient {
    return i.N(cs)
  }

  @Lazy
  @Bean
  fun getAipLicenseAgreementRepository(
    cs: CoroutineScope,
    secretStorage: SecretStorage
  ): Repository<AipLicenseAgreementRepositoryImpl.LocalAcceptedVersion?> {

    // The agreement version is kept in SecretStorage rather than a plain file; the key and the
    // LocalAcceptedVersion serializer must stay unchanged, or values saved earlier can no longer
    // be found or decoded.
    return SecretRepository(
      cs = cs,
      secretStorage,
      key = "jetbrains.ai.localAcceptedVersion",
      encode = { licenseAcceptedVersion ->
        JSON.encodeToString(
          AipLicenseAgreementRepositoryImpl.LocalAcceptedVersion.serializer(),
          licenseAcceptedVersion
        )
      },
      decode = { json: String ->
        JSON.decodeFromString(
          AipLicenseAgreementRepositoryImpl.LocalAcceptedVersion.serializer(),
          json
        )
      }
    )
  }

  @Lazy
  @Bean
  fun getAipLicensePreferencesRepository(cs: CoroutineScope): Repository<AipLicensePreferencesRepositoryImpl.LicensePreferences?> {
    // License preferences go to a plain file rather than secret storage; renaming the file or
    // changing the LicensePreferences serializer would leave previously saved preferences
    // unreadable by decode.
    return FileRepository(
      cs,
      "LicensePreferences.json",
      encode = { licensePreferences ->
        JSON.encodeToString(
          AipLicensePreferencesRepositoryImpl.LicensePreferences.serializer(),
          licensePreferences
        )
      },
      decode = { licensePreferencesJson ->
        JSON.decodeFromString(
          AipLicensePreferencesRepositoryImpl.LicensePreferences.serializer(), licensePreferencesJson
        )
      }
    )
  }

  @Lazy
  @Bean
  fun getGrazieExternalQuotaProcessor(): GrazieExternalQuotaProcessor {
    return GrazieExternalQuotaProcessorImpl()
  }

  @Lazy
  @Bean
  fun getAieProvisionStore(cs: CoroutineScope): AieProvisionStore {
    return AieProvisionStore(cs)
  }

  @Lazy
  @Bean
  fun getAipLicensePreferencesStore(cs: CoroutineScope): AipLicensePreferencesStore {
    return AipLicensePreferencesStore(cs)
  }

  @Lazy
  @Bean
  fun getIdeBuildInfoStore(cs: CoroutineScope): IdeBuildInfoStore {
    return IdeBuildInfoStore(cs)
  }

  @Lazy
  @Bean
  fun getIdeLicenseStore(cs: CoroutineScope) = IdeLicenseStore(cs)

  @Lazy
  @Bean
  fun getJbaUserStore(cs: CoroutineScope) = JbaUserStore(cs)

  /**
   * The bean is registered under the AiaActivationManager interface type, so lookups by that
   * interface resolve to this implementation.
   */
  @Lazy
  @Bean
  fun getAiaActivationManager(cs: CoroutineScope): AiaActivationManager = AiaActivationManagerImpl(cs)

  @Lazy
  @Bean
  fun getAiaScreenManager(cs: CoroutineScope): AiaScreenManager = AiaActivationScreenManager(WindowId(""), cs, null)

  @Bean
  @Lazy
  fun getJbaAuthenticatedRepository(
    cs: CoroutineScope,
    secretStorage: SecretStorage
  ): Repository<JbaAuthenticated?> {

    // The JBA authentication state has its own key, separate from the agreement entry, so the two
    // secrets are read and written independently.
    return SecretRepository(
      cs = cs,
      secretStorage,
      key = "jetbrains.ai.jba",
      encode = { jbaAuthenticated ->
        JSON.encodeToString(JbaAuthenticated.serializer(), jbaAuthenticated)
      },
      decode = { json: String ->
        JSON.decodeFromString<JbaAuthenticated>(JbaAuthenticated.serializer(), json)
      }
    )
  }
}
