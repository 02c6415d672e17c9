/*
 * Saves chat state and exposes the single file it writes to.
 */
package com.jetbrains.vscode.ai.backend.repositories.chats

import java.nio.file.Path

interface ChatsStatesWriter<ChatsState> {
  fun writeChats(chats: ChatsState)
  val writeStorageFilePath: Path
}
