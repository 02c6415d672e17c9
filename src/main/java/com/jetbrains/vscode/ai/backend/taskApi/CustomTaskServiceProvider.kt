/*
 * Supplies a task service, which may be null when none exists.
 */
package com.jetbrains.vscode.ai.backend.taskApi

import ai.grazie.model.task.SuspendableTasksService

interface CustomTaskServiceProvider {
  val service: SuspendableTasksService?
}
