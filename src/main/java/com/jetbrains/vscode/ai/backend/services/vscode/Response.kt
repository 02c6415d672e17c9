/*
 * Holds a reply's status code, body text and headers as lists of strings.
 */
package com.jetbrains.vscode.ai.backend.services.vscode

data class Response(val statusCode: Int, val body: String, val headers: List<List<String>> )
