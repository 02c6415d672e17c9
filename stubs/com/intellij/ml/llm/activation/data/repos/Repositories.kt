// Stand-in for the activation library's repository interfaces (outside code), implemented by the
// host program.
package com.intellij.ml.llm.activation.data.repos

import com.intellij.ml.llm.activation.data.model.AieProvisionStatus
import com.intellij.ml.llm.activation.data.model.AipLicensePreferences
import com.intellij.ml.llm.activation.data.model.GrazieApiUrl
import com.intellij.ml.llm.activation.data.model.GrazieAuthData
import com.intellij.ml.llm.activation.data.model.GrazieAuthJwt
import com.intellij.ml.llm.activation.data.model.GrazieQuota
import com.intellij.ml.llm.activation.data.model.GrazieQuotaRefill
import com.intellij.ml.llm.activation.data.model.IdeLicenseStatus
import com.intellij.ml.llm.activation.data.model.JbaAuthStatus
import com.intellij.ml.llm.activation.data.model.RegionUrl
import com.intellij.ml.llm.activation.data.model.result.AieAuthResult
import com.intellij.ml.llm.activation.data.model.result.AipLicenseFetchResult
import com.intellij.ml.llm.activation.data.model.result.GrazieResult
import kotlinx.coroutines.flow.Flow
import kotlinx.datetime.Instant

interface GrazieRepository {
  suspend fun resolveApiUrl(configJsonUrl: String): GrazieResult<GrazieApiUrl>
  suspend fun jbaUserInfo(url: String, jbaIdToken: String): GrazieResult<Unit>
  suspend fun jbaRegister(url: String, jbaIdToken: String): GrazieResult<Unit>
  suspend fun jbaProvideAccess(url: String, jbaIdToken: String, aipLicenseId: String): GrazieResult<GrazieAuthJwt>
  suspend fun verifyToken(url: String, authData: GrazieAuthData): GrazieResult<Instant>
  suspend fun refreshToken(url: String, authData: GrazieAuthData): GrazieResult<GrazieAuthJwt>
  suspend fun quota(url: String, authData: GrazieAuthData): GrazieResult<GrazieQuota>
  suspend fun quotaRefill(url: String, authData: GrazieAuthData): GrazieResult<GrazieQuotaRefill>
  fun authJwtToAuthData(authJwt: String): GrazieAuthData
}

interface AieProvisionRepository {
  val provisionStatusFlow: Flow<AieProvisionStatus>
  val authDataFlow: Flow<AieAuthResult?>
  fun reportAuthFailure(authData: GrazieAuthData)
}

interface AipAutoEnableRepository {
  suspend fun isAutoActivationNeeded(): Boolean
  suspend fun isAutoActivationAgreementAccepted(): Boolean
  suspend fun resetAutoActivationNeeded(wasDone: Boolean)
}

interface AipLicensePreferencesRepository {
  fun loadPreferences(): Flow<AipLicensePreferences>
  suspend fun updateStoredPreferences(transform: (AipLicensePreferences) -> AipLicensePreferences)
}

interface IdeBuildInfoRepository {
  val isCommunityEdition: Boolean
  val isEapLicensing: Boolean
  val idePlatformPrefix: String
}

interface IdeLicenseRepository {
  val licenseStatusFlow: Flow<IdeLicenseStatus>
}

interface RegionUrlRepository {
  suspend fun mapRegionUrl(rawUrl: String): RegionUrl
}

/** The signed-in account: its status, and the sign-in and sign-out actions. */
interface JbaUserRepository {
  val authStatusFlow: Flow<JbaAuthStatus>
  suspend fun logIn()
  fun logOut()
}

/** The licences of the signed-in account, as the licence service answers. */
interface AipLicenseRepository {
  suspend fun fetchLicenses(user: JbaAuthStatus.JbaAuthenticated): AipLicenseFetchResult
}

/** The version of the licence agreement the user accepted. */
interface AipLicenseAgreementRepository {
  suspend fun acceptedVersion(): String?
  suspend fun accept(version: String)
}
