/*
 * Implements the Grazie repository on top of the API gateway client. Each suspend method first
 * gets a URL resolver or client from GrazieApiGatewayClientProvider, then runs one remote call
 * inside runCatching and turns the outcome into a GrazieResult. The JBA methods take a raw ID
 * token and use an unauthorized client. Verify, refresh and quota use an authorized client built
 * from GrazieAuthData, such as the data authJwtToAuthData makes from a JWT.
 */
package com.jetbrains.vscode.ai.backend.services.licensing.activation.grazie

import ai.grazie.api.gateway.client.ResolutionResult
import com.intellij.ml.llm.activation.data.model.GrazieApiUrl
import com.intellij.ml.llm.activation.data.model.GrazieAuthData
import com.intellij.ml.llm.activation.data.model.GrazieAuthJwt
import com.intellij.ml.llm.activation.data.model.GrazieAuthOrigin
import com.intellij.ml.llm.activation.data.model.GrazieQuota
import com.intellij.ml.llm.activation.data.model.GrazieQuotaRefill
import com.intellij.ml.llm.activation.data.model.SimpleHttpHeaders
import com.intellij.ml.llm.activation.data.model.result.GrazieResult
import com.intellij.ml.llm.activation.data.repos.GrazieRepository
import kotlinx.datetime.Instant
import org.springframework.context.annotation.Lazy
import org.springframework.context.annotation.Profile
import org.springframework.stereotype.Component

@Profile("real")
@Component
@Lazy
class GrazieRepositoryImpl : GrazieRepository {

    // Failures while obtaining a client are thrown; only failures of the API call itself become error results.
    override suspend fun resolveApiUrl(configJsonUrl: String): GrazieResult<GrazieApiUrl> {
        val resolver = loadUrlResolver(configJsonUrl)
        return runCatching {
            // FallbackUrl and Success both give a URL. Failure rethrows its first problem inside
            // runCatching, so it becomes an error result; an empty problems list would throw
            // NoSuchElementException, which is caught the same way.
            when (val resolutionResult = resolver.resolve()) {
                is ResolutionResult.FallbackUrl -> resolutionResult.url
                is ResolutionResult.Failure -> throw resolutionResult.problems.first()
                is ResolutionResult.Success -> resolutionResult.url
            }.let(GrazieApiUrl.Companion::fromResolvedUrl)
        }.toGrazieResult()
    }

    /**
     * The JBA ID token is passed as a call argument here, not as client auth data, so no
     * GrazieAuthData is needed.
     */
    override suspend fun jbaUserInfo(url: String, jbaIdToken: String): GrazieResult<Unit> {
        val authClient = loadUnauthorizedClient(url).auth()
        return runCatching {
            authClient.userInfo(jwt = jbaIdToken)
        }.toGrazieResult()
    }

    override suspend fun jbaRegister(url: String, jbaIdToken: String): GrazieResult<Unit> {
        val authClient = loadUnauthorizedClient(url).auth()
        return runCatching {
            authClient.register(jwt = jbaIdToken)
        }.toGrazieResult()
    }

    override suspend fun jbaProvideAccess(
        url: String,
        jbaIdToken: String,
        aipLicenseId: String,
    ): GrazieResult<GrazieAuthJwt> {
        val authClient = loadUnauthorizedClient(url).auth()
        return runCatching {
            // getAccessV2 exchanges the ID token and license id for access info, and only its
            // token string is kept, wrapped as GrazieAuthJwt.
            authClient
                .getAccessV2(jwt = jbaIdToken, aipLicense = aipLicenseId)
                .let { accessInfo -> GrazieAuthJwt(accessInfo.token) }
        }.toGrazieResult()
    }

    override suspend fun verifyToken(url: String, authData: GrazieAuthData): GrazieResult<Instant> {
        val authClient = loadAuthorizedClient(url, authData).auth()
        return runCatching {
            // The timestamp from verifyV3 is converted to a kotlinx Instant inside runCatching, so
            // a failed conversion also becomes an error result.
            authClient
                .verifyV3()
                .let { timestamp -> timestamp.toInstant() }
        }.toGrazieResult()
    }

    override suspend fun refreshToken(url: String, authData: GrazieAuthData): GrazieResult<GrazieAuthJwt> {
        val authClient = loadAuthorizedClient(url, authData).auth()
        return runCatching {
            authClient
                .refreshV3()
                .let { jwt -> GrazieAuthJwt(jwt) }
        }.toGrazieResult()
    }

    override suspend fun quota(url: String, authData: GrazieAuthData): GrazieResult<GrazieQuota> {
        // The toGrazieQuota mapping runs inside runCatching too, so mapping errors come back as
        // error results rather than exceptions.
        val quotaClient = loadAuthorizedClient(url, authData).quota()
        return runCatching {
            quotaClient
                .get()
                .toGrazieQuota()
        }.toGrazieResult()
    }

    override suspend fun quotaRefill(url: String, authData: GrazieAuthData): GrazieResult<GrazieQuotaRefill> {
        val quotaClient = loadAuthorizedClient(url, authData).quota()
        return runCatching {
            // Same pattern as quota, mapping the refill response with toGrazieQuotaRefill.
            quotaClient
                .refill()
                .toGrazieQuotaRefill()
        }.toGrazieResult()
    }

    /**
     * Makes no network call: it only places the JWT in a Grazie-Authenticate-JWT header entry with
     * origin AuthAipJba and no custom gateway client provider.
     */
    override fun authJwtToAuthData(authJwt: String): GrazieAuthData {
        return GrazieAuthData(
            origin = GrazieAuthOrigin.AuthAipJba,
            headers = SimpleHttpHeaders.of("Grazie-Authenticate-JWT" to authJwt),
            customGatewayClientProvider = null
        )
    }

    /**
     * None of these helpers caches a client: each call asks
     * GrazieApiGatewayClientProvider.instance() again.
     */
    private suspend fun loadUrlResolver(configJsonUrl: String) =
        GrazieApiGatewayClientProvider.instance().urlResolver(configJsonUrl)

    private suspend fun loadAuthorizedClient(url: String, authData: GrazieAuthData) =
        GrazieApiGatewayClientProvider.instance().authorizedApiClient(url, authData)

    private suspend fun loadUnauthorizedClient(url: String) =
        GrazieApiGatewayClientProvider.instance().unauthorizedApiClient(url)
}
