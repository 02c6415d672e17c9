/*
 * Declares the JSON-RPC calls this server can make to its client beyond standard LSP: requests
 * that return futures completed by the client's reply, and one-way notifications that get no
 * reply. Each method is bound to the wire name in its annotation, so changing an annotation string
 * breaks agreement with the client, while renaming the Kotlin method does not.
 */
package com.jetbrains.vscode.ai.backend

import ai.grazie.code.lsp.server.features.ChangeTitleNotificationParams
import ai.grazie.code.lsp.server.features.LLMToolResultNotificationParams
import ai.grazie.code.lsp.server.features.SendDiffRequestParams
import ai.grazie.code.lsp.server.features.SendDiffRequestResult
import ai.grazie.code.lsp.server.services.WorkspaceIsEmptyNotificationParams

import com.jetbrains.vscode.ai.backend.features.quota.QuotaInfo

import java.util.concurrent.CompletableFuture

import org.eclipse.lsp4j.jsonrpc.services.JsonNotification
import org.eclipse.lsp4j.jsonrpc.services.JsonRequest
import org.eclipse.lsp4j.services.LanguageClient

/**
 * Extends LanguageClient, so the standard LSP client methods are available alongside these.
 */
interface VsCodeAiLanguageClient : LanguageClient {
    @JsonRequest("client/getFile")
    fun getFile(params: FileRequestParams): CompletableFuture<FileRequestResult>

    @JsonRequest("client/getObject")
    fun getObject(params: ObjectRequestParams): CompletableFuture<ObjectRequestResult>

    @JsonRequest("client/getCurrentCode")
    fun getCurrentCode(params: CurrentCodeRequestParams): CompletableFuture<CurrentCodeRequestResult>

    @JsonRequest("client/sendDiff")
    fun sendDiff(params: SendDiffRequestParams): CompletableFuture<SendDiffRequestResult>

    @JsonRequest("client/callFunction")
    fun callCustomFunction(params: CustomCallRequestParams): CompletableFuture<CustomCallRequestResult>

    @JsonRequest("client/getCommandExecutionPermission")
    fun getCommandExecutionPermission(params: CommandExecutionPermissionRequestParams): CompletableFuture<CommandExecutionPermissionRequestResult>

    /**
     * Notifications are fire-and-forget; nothing confirms the client handled them.
     */
    @JsonNotification("chat/changeTitleNotification")
    fun sendTitleChangeNotification(params: ChangeTitleNotificationParams)

    @JsonNotification("workspace/setIsWorkspaceEmpty")
    fun sendSetWorkspaceIsEmptyNotification(params: WorkspaceIsEmptyNotificationParams)

    @JsonNotification("chat/LLMFunctionNotification")
    fun sendLlmFunctionNotification(params: LLMToolResultNotificationParams)

    /**
     * Unlike the others, this passes the quota object itself as params rather than a dedicated
     * params wrapper.
     */
    @JsonNotification("quota/set")
    fun setQuota(quotaInfo: QuotaInfo)
}
