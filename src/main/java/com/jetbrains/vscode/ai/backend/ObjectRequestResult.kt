/*
 * Holds the objects the client returns for a getObject request.
 */
package com.jetbrains.vscode.ai.backend

data class ObjectRequestResult(val objects: List<ObjectRequestObject>)
