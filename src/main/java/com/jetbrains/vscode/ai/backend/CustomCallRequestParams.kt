/*
 * Carries a request uuid, a function name and that function's parameters as a raw JSON string.
 */
package com.jetbrains.vscode.ai.backend

data class CustomCallRequestParams(val uuid: String, val functionName: String, val paramsJson: String)
