/*
 * Joins the reader and writer contracts for one ChatsState type.
 */
package com.jetbrains.vscode.ai.backend.repositories.chats

interface ChatsStatesIo<ChatsState> : ChatsStatesReader<ChatsState>, ChatsStatesWriter<ChatsState>
