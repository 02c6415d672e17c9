/*
 * Reads and writes chats in storageDir/v2.json through the shared base class.
 */
package com.jetbrains.vscode.ai.backend.repositories.chats

import ai.grazie.utils.mpp.MPPLogger
import java.nio.file.Path

class ChatsStatesIoV2(
  storageDir: Path,
  logger: MPPLogger,
) : BaseChatsStatesIo(
  storageDir,
  logger,
  version = 2,
)
