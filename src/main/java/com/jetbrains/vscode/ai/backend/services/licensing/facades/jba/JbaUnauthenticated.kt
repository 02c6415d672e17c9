/*
 * Serializable status with no JBA session, tagged "unauthenticated".
 */
package com.jetbrains.vscode.ai.backend.services.licensing.facades.jba

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable @SerialName("unauthenticated")
object JbaUnauthenticated : JbaStatus()
