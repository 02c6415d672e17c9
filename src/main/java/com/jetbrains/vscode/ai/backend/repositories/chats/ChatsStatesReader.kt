/*
 * Loads chat state, where null means none, and lists the files read.
 */
package com.jetbrains.vscode.ai.backend.repositories.chats

import java.nio.file.Path

interface ChatsStatesReader<ChatsState> {
  fun readChats(): ChatsState?
  val readStorageFilePaths: List<Path>
}
