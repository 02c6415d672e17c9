/*
 * Lists the three modes a chat request can run in: Chat, Edit and Agent.
 */
package com.jetbrains.vscode.ai.backend.services.chat

enum class ChatMode { Chat, Edit, Agent }
