/*
 * Chains chat-storage versions: migrateTo wraps an older reader so reads try the newer format
 * first and fall back to the older one through a Migrator, while writes go only to the newer
 * format.
 */
package com.jetbrains.vscode.ai.backend.repositories.chats

import java.nio.file.Path

interface Migrator<ChatsStateOld, ChatsStateNew> {
    fun migrate(oldState: ChatsStateOld): ChatsStateNew
}

internal fun <OldState, NewState> ChatsStatesIo<OldState>.migrateTo(
    nextVersion: ChatsStatesIo<NewState>,
    migrator: Migrator<OldState, NewState>
): ChatsStatesIo<NewState> {
    val previous = this
    return object : ChatsStatesIo<NewState> {
        override val writeStorageFilePath: Path get() = nextVersion.writeStorageFilePath
        /**
         * Newer paths come first, matching the read order.
         */
        override val readStorageFilePaths: List<Path> get() = nextVersion.readStorageFilePaths + previous.readStorageFilePaths

        /**
         * Null from the newer reader triggers migration of older state; null from both gives null.
         */
        override fun readChats() = nextVersion.readChats() ?: previous.readChats()?.let {
            migrator.migrate(it)
        }

        override fun writeChats(chats: NewState) = nextVersion.writeChats(chats)
    }
}
