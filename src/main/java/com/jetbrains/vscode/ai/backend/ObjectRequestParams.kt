package com.jetbrains.vscode.ai.backend

/**
 * Asks the client for the code objects named entityName of kind entityType.
 */
data class ObjectRequestParams(val uuid: String, val entityName: String, val entityType: String)
