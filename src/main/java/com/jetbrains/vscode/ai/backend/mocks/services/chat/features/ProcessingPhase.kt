package com.jetbrains.vscode.ai.backend.mocks.services.chat.features

import kotlinx.serialization.Serializable

/**
 * Enum representing the phase of processing in the service.
 *
 * @property RESPONSE_GENERATION Represents an ONLY response generation phase.
 * @property TITLE_GENERATION Represents an ONLY title generation phase.
 */
@Serializable
enum class ProcessingPhase {
  /**
   * Values serialize by constant name; renaming one breaks previously serialized data.
   */
  RESPONSE_GENERATION,
  TITLE_GENERATION,
}
