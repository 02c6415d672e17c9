/*
 * Creates Grazie URL resolvers and API gateway clients, with or without auth data. The companion
 * object delegates to platform service support, so callers obtain the implementation through it.
 */
package com.jetbrains.vscode.ai.backend.services.licensing.activation.grazie

import ai.grazie.api.gateway.client.SuspendableAPIGatewayClient
import ai.grazie.api.gateway.client.UrlResolver

import com.intellij.ml.llm.activation.data.model.GrazieAuthData
import com.intellij.ml.llm.activation.platform.AiaServiceSupport
import com.intellij.ml.llm.activation.platform.platformAccess

interface GrazieApiGatewayClientProvider {
    fun urlResolver(configJsonUrl: String): UrlResolver

    /**
     * The auth data supplies the request headers for every call made by the returned client.
     */
    fun authorizedApiClient(apiUrl: String, authData: GrazieAuthData): SuspendableAPIGatewayClient

    fun unauthorizedApiClient(apiUrl: String): SuspendableAPIGatewayClient

    companion object : AiaServiceSupport<GrazieApiGatewayClientProvider> by platformAccess.createServiceSupport(
        GrazieApiGatewayClientProvider::class
    )
}
