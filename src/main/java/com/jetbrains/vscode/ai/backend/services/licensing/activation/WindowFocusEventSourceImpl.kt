/*
 * Provides a window focus source that never reports focus changes: for any window id, including
 * null, it returns an empty flow, so collectors complete at once without receiving a value. It
 * exists only under the "real" profile.
 */
package com.jetbrains.vscode.ai.backend.services.licensing.activation

import com.intellij.ml.llm.activation.presentation.model.WindowId
import com.intellij.ml.llm.activation.presentation.platformDep.WindowFocusEventSource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import org.springframework.context.annotation.Lazy
import org.springframework.context.annotation.Profile
import org.springframework.stereotype.Component

@Component
@Profile("real")
@Lazy
internal class WindowFocusEventSourceImpl : WindowFocusEventSource {

  override fun windowFocusEventFlow(windowId: WindowId?): Flow<Unit> {
    return emptyFlow()
  }

}
