/*
 * Under the "mock" Spring profile, this provider exposes the injected MockTasksService as its task
 * service.
 */
package com.jetbrains.vscode.ai.backend.taskApi

import ai.grazie.model.task.SuspendableTasksService

import com.jetbrains.vscode.ai.backend.mocks.MockTasksService

import org.springframework.context.annotation.Profile
import org.springframework.stereotype.Component

@Profile("mock")
@Component
class MockedCustomTaskServiceProvider(
  mockTasksService: MockTasksService,
) : CustomTaskServiceProvider {
  /**
   * Narrows the interface's nullable type, so it is never null here.
   */
  override val service: SuspendableTasksService = mockTasksService
}
