package com.jetbrains.vscode.ai.backend.repositories.chats

/**
 * Turns a stored chats state of one version into the next.
 */
interface Migrator<ChatsStateOld, ChatsStateNew> {
    fun migrate(oldState: ChatsStateOld): ChatsStateNew
}
