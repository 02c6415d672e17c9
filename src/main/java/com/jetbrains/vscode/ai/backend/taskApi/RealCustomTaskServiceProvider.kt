/*
 * Under the "real" Spring profile, this provider offers no task service, so callers get null.
 */
package com.jetbrains.vscode.ai.backend.taskApi

import ai.grazie.model.task.SuspendableTasksService

import org.springframework.context.annotation.Profile
import org.springframework.stereotype.Component

@Profile("real")
@Component
class RealCustomTaskServiceProvider : CustomTaskServiceProvider {
  override val service: SuspendableTasksService? = null
}
