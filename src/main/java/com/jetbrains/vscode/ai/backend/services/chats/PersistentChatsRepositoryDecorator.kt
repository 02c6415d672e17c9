/*
 * Makes another ChatsRepository's chats persist on disk. On first access it loads the stored chats
 * into the delegate. After each mutating call it writes the delegate's whole chat list back. Reads
 * go through a chain that migrates older storage formats forward, and writes go to a single file.
 * A lock and a volatile flag make loading happen once. The functions at the end convert chats to
 * and from their stored form, turning the UUID id into a string and back.
 */
package com.jetbrains.vscode.ai.backend.services.chats

import ai.grazie.code.lsp.server.features.CachesConfig
import ai.grazie.utils.mpp.LoggerFactory
import ai.grazie.utils.mpp.MPPLogger
import com.jetbrains.vscode.ai.backend.repositories.chats.ChatStatesV1toV2Migrator
import com.jetbrains.vscode.ai.backend.repositories.chats.ChatStatesV2toV3Migrator
import com.jetbrains.vscode.ai.backend.repositories.chats.ChatsRepository
import com.jetbrains.vscode.ai.backend.repositories.chats.ChatsStatesIo
import com.jetbrains.vscode.ai.backend.repositories.chats.ChatsStatesIoV1
import com.jetbrains.vscode.ai.backend.repositories.chats.ChatsStatesIoV2
import com.jetbrains.vscode.ai.backend.repositories.chats.ChatsStatesIoV3
import com.jetbrains.vscode.ai.backend.repositories.chats.LspChat
import com.jetbrains.vscode.ai.backend.repositories.chats.migrateTo
import java.nio.file.Path
import java.util.UUID
import kotlin.io.path.deleteIfExists
import kotlin.io.path.exists
import org.springframework.context.annotation.Primary
import org.springframework.stereotype.Component

@Component
@Primary
class PersistentChatsRepositoryDecorator(
    cachesConfig: CachesConfig, private val delegate: ChatsRepository
) : ChatsRepository {
    private val logger: MPPLogger = LoggerFactory.create(
        PersistentChatsRepositoryDecorator::class.qualifiedName!!
    )

    /**
     * The workspace cache folder is used when set, otherwise the global one, with a "chats"
     * subfolder beneath it.
     */
    private val storageDir: Path =
        Path.of(cachesConfig.workspaceCachesFolder ?: cachesConfig.globalCachesFolder).resolve("chats")
    /**
     * Property initializers run in declaration order. This must stay below storageDir, which
     * createChatsStatesIo reads.
     */
    private val chatsStatesIo = createChatsStatesIo()

    private val lockObject = Any()
    /**
     * Volatile lets the unlocked fast check in initialize see the true written by another thread.
     */
    @Volatile
    private var initialized = false

    override val chats: List<LspChat>
        get() = runInitialized { delegate.chats }

    override fun get(chatId: UUID) = runInitialized { delegate.get(chatId) }
    override fun add(chat: LspChat) = runAndPersist { delegate.add(chat) }
    override fun remove(chatId: UUID) = runAndPersist { delegate.remove(chatId) }
    override fun apply(chatId: UUID, transform: LspChat.() -> LspChat) =
        runAndPersist { delegate.apply(chatId, transform) }

    override fun duplicate(chatId: UUID) = runAndPersist { delegate.duplicate(chatId) }

    private inline fun <TResult> runInitialized(block: () -> TResult): TResult {
        initialize()
        return block()
    }

    /**
     * The mutation itself runs outside the lock. Only the full rewrite of the delegate's current
     * chats is serialized.
     */
    private inline fun <TResult> runAndPersist(block: () -> TResult): TResult {
        initialize()
        return block().also {
            synchronized(lockObject) {
                persistChats()
            }
        }
    }

    private fun persistChats() = chatsStatesIo.writeChats(delegate.chats)

    /**
     * Uses double-checked locking: the first check skips the lock once loaded, and the second
     * stops a thread that waited on the lock from loading again.
     */
    private fun initialize() {
        if (initialized) return
        synchronized(lockObject) {
            if (initialized) return

            // A null result means no storage exists, which is treated as zero chats.
            for (chat in chatsStatesIo.readChats() ?: run {
                logger.info { "No chats storage found for current workspace" }
                emptyList()
            }) {
                delegate.add(chat)
            }
            val readStorageFilePaths = chatsStatesIo.readStorageFilePaths
            val writeStorageFilePath = chatsStatesIo.writeStorageFilePath
            // Any file the migration chain reads but does not write counts as obsolete.
            val obsoleteFiles =
                readStorageFilePaths.filter { it != writeStorageFilePath }
            for (obsoleteFile in obsoleteFiles) {
                if (obsoleteFile.exists()) {
                    persistChats() // write the current chats to the new storage before deleting the old file
                    obsoleteFile.deleteIfExists()
                    logger.info { "Deleted obsolete chats storage file: $obsoleteFile" }
                }
            }
            // This is set last, so threads passing the fast check never see a partly loaded
            // delegate.
            initialized = true
        }
    }

    private fun createChatsStatesIo(): ChatsStatesIo<List<LspChat>> {
        // Each migrateTo step reads the older format and converts it to the next one, and the last
        // step's write path becomes the storage file.
        val migratedChatsStorage = ChatsStatesIoV1(storageDir, logger).migrateTo(
            ChatsStatesIoV2(storageDir, logger),
            ChatStatesV1toV2Migrator(logger),
        ).migrateTo(
            ChatsStatesIoV3(storageDir, logger),
            ChatStatesV2toV3Migrator(logger),
        )
        logger.info { "Chats storage directory: $storageDir" }
        logger.info { "Chats storage file: ${migratedChatsStorage.writeStorageFilePath}" }
        return migratedChatsStorage
    }
}

internal fun LspChat.toStoredChat() = LspStoredChat(
    id = id.toString(),
    chatName = chatName,
    mode = mode,
    lastUsedProfile = lastUsedProfile,
    lastUpdateTime = lastUpdateTime,
    options = options,
    history = history,
)

/**
 * UUID.fromString throws IllegalArgumentException if the stored id is not a valid UUID string.
 */
internal fun LspStoredChat.toLspChat() = LspChat(
    id = UUID.fromString(id),
    chatName = chatName,
    mode = mode,
    lastUsedProfile = lastUsedProfile,
    lastUpdateTime = lastUpdateTime,
    history = history,
    options = options,
)
