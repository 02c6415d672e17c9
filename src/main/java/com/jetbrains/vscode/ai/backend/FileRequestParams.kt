/*
 * Names a requested file by name and an optional URI, tagged with a request uuid.
 */
package com.jetbrains.vscode.ai.backend

data class FileRequestParams(val uuid: String, val fileName: String, val fileUri: String?)
