// Stand-in for the activation library's configuration seams (outside code), filled by the host.
package com.intellij.ml.llm.activation.config

import com.intellij.ml.llm.activation.data.model.GrazieAuthData

interface AiaConfig {
  val isReady: Boolean
  val grazieConfigJsonRawUrl: String
  val grazieStagingUrl: String?
  val grazieAuthOverride: GrazieAuthData?
  val isMockResponseEnabled: Boolean
  val isAipEapSupportEnabled: Boolean
  val forceAiProAuthFlow: Boolean
  val isImplicitLicenseChoiceEnabled: Boolean
  val isAifSupportEnabled: Boolean
  val isCodexOrgLoginOverrideEnabled: Boolean
}

interface AppRuntimeContext {
  fun isUnitTest(): Boolean
}
