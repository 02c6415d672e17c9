package com.jetbrains.vscode.ai.backend.mocks

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Command used for resetting all current mocks.
 */
@Serializable
@SerialName("ResetMocksCommand")
class ResetMocksCommand : MockCommand()
