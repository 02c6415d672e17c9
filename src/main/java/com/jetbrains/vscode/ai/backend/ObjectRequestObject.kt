package com.jetbrains.vscode.ai.backend

/**
 * One code object the client found, with the file it is in.
 */
data class ObjectRequestObject(val name: String, val uri: String, val content: String)
