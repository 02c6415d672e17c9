/*
 * Reports to the activation code that it is not running under a unit test; this bean exists only
 * under the "real" profile and is created lazily.
 */
package com.jetbrains.vscode.ai.backend.services.licensing.activation

import com.intellij.ml.llm.activation.config.AppRuntimeContext
import org.springframework.context.annotation.Lazy
import org.springframework.context.annotation.Profile
import org.springframework.stereotype.Component

@Component
@Profile("real")
@Lazy
internal class DefaultAppRuntimeContext: AppRuntimeContext {
  override fun isUnitTest(): Boolean{
    return false
  }
}
