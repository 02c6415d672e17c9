/*
 * Holds the data from a successful authorization: server URL, expiring token, two permission
 * flags, AI configuration and platform data, user data, and an optional platform version.
 */
package com.jetbrains.vscode.ai.backend.services.licensing.facades.tbe

import androidx.compose.runtime.internal.StabilityInferred
import com.jetbrains.vscode.ai.backend.services.licensing.facades.TokenWithExpires

@StabilityInferred(parameters = 0)
data class TBEInfo(
  val serverUrl: String,
  val tokenWithExpires: TokenWithExpires,
  val isDataSharingAllowed: Boolean,
  val isThirdPartyProvidersAllowed: Boolean,
  val aiConfiguration: AiConfigurationData,
  val aiPlatform: AiPlatformData,
  val userMeData: TbeServiceImpl.UserMeData,
  val aiPlatformVersion: String?,
  )
