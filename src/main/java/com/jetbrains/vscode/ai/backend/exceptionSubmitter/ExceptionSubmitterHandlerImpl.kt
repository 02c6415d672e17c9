/*
 * Supplies the host identifier for exception submission, reading or generating the device ID for
 * the "EA" argument.
 */
package com.jetbrains.vscode.ai.backend.exceptionSubmitter

import com.jetbrains.vscode.ai.backend.features.ExceptionSubmitterHandler
import com.jetbrains.vscode.ai.backend.usagestatistics.reporting.DeviceIdManager
import java.util.concurrent.CompletableFuture
import org.springframework.stereotype.Component

@Component
class ExceptionSubmitterHandlerImpl : ExceptionSubmitterHandler {
  override fun getHostId(): CompletableFuture<String> {
    val id: String = DeviceIdManager.getOrGenerateId(object: DeviceIdManager.DeviceIdToken {}, "EA")
    // The ID is computed synchronously, and the future only wraps the finished value.
    return CompletableFuture.completedFuture(id)
  }
}
