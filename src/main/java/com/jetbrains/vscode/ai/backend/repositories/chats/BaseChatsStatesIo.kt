/*
 * Stores a list of LspChat as pretty-printed JSON in one versioned file,
 * storageDir/v<version>.json, converting each chat to LspStoredChat on write and back to LspChat
 * on read. Subclasses only choose the version number, and reading and writing use that same file.
 */
package com.jetbrains.vscode.ai.backend.repositories.chats

import ai.grazie.utils.mpp.MPPLogger
import com.jetbrains.vscode.ai.backend.services.chats.LspStoredChat
import com.jetbrains.vscode.ai.backend.services.chats.toLspChat
import com.jetbrains.vscode.ai.backend.services.chats.toStoredChat
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.readText
import kotlin.io.path.writeText

abstract class BaseChatsStatesIo(
  private val storageDir: Path,
  private val logger: MPPLogger,
  version: Int,
) : ChatsStatesIo<List<LspChat>> {

  private val serializer = Json {
    prettyPrint = true
    // Lets a file that carries extra fields still decode instead of failing.
    ignoreUnknownKeys = true
  }

  override val writeStorageFilePath: Path = storageDir.resolve("v$version.json")

  override val readStorageFilePaths: List<Path> = listOf(writeStorageFilePath)

  override fun writeChats(chats: List<LspChat>) {
    // Creates storageDir first so the write does not fail when the directory does not exist yet.
    Files.createDirectories(storageDir)
    val v1Chats = chats.map { it.toStoredChat() }
    val json = serializer.encodeToString<List<LspStoredChat>>(v1Chats)
    writeStorageFilePath.writeText(json)
  }

  /**
   * Returns null both when the file is absent and when reading or decoding throws, so callers
   * cannot tell these cases apart.
   */
  override fun readChats(): List<LspChat>? {
    if (Files.exists(writeStorageFilePath)) {
      try {
        val json = writeStorageFilePath.readText()
        val chatsIds = serializer.decodeFromString<List<LspStoredChat>>(json).map { it.toLspChat() }
        logger.info { "Loaded ${chatsIds.size} chats from $writeStorageFilePath" }
        return chatsIds
      } catch (e: Exception) {
        logger.error(e) {
          "Failed to load chats from $writeStorageFilePath"
        }
      }
    }
    return null
  }
}
