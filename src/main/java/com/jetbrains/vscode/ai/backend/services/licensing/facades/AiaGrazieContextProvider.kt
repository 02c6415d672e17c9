/*
 * Publishes a Grazie connection context built from the current AI activation, and renews or drops
 * expired credentials when asked. A coroutine started at construction maps each activation state
 * to a GrazieContext, or to null when there is no activation, and stores it in a state flow for
 * consumers. invalidate picks a path by activation type. A JBA activation is refreshed through
 * JbaService and logged out if its token is still expired. An enterprise activation is
 * re-authorized through TbeService. Both paths block the calling thread while they refresh.
 */
package com.jetbrains.vscode.ai.backend.services.licensing.facades

import ai.grazie.code.lsp.server.server.GrazieContext
import ai.grazie.code.lsp.server.server.GrazieContextProvider
import ai.grazie.model.auth.GrazieAgent
import com.intellij.ml.llm.activation.platform.error
import com.intellij.ml.llm.activation.platform.info
import com.intellij.ml.llm.activation.platform.warn
import com.intellij.ml.llm.activation.state.manager.AiaActivationManager
import com.intellij.ml.llm.activation.state.model.AiEnterpriseActivation
import com.intellij.ml.llm.activation.state.model.AiProJbaActivation
import com.jetbrains.vscode.ai.backend.services.BackendContext
import com.jetbrains.vscode.ai.backend.services.licensing.facades.jba.JbaAuthenticated
import com.jetbrains.vscode.ai.backend.services.licensing.facades.jba.JbaService
import com.jetbrains.vscode.ai.backend.services.licensing.facades.jba.expires
import com.jetbrains.vscode.ai.backend.services.licensing.facades.tbe.TbeAuthState
import com.jetbrains.vscode.ai.backend.services.licensing.facades.tbe.TbeService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.map
import kotlinx.datetime.Clock
import org.springframework.context.annotation.Lazy
import org.springframework.context.annotation.Profile
import org.springframework.stereotype.Component

@Profile("real", "mock")
@Component
class AiaGrazieContextProvider(parent: CoroutineScope, @Lazy private val activationManager: AiaActivationManager,
                               backendContext: BackendContext, private val jbaService: JbaService? = null, private val tbeService: TbeService)
    : GrazieContextProvider {

    /**
     * The job is a child of the parent scope's job, so cancelling the parent stops the collector.
     * A failing coroutine launched in cs does not cancel its siblings.
     */
    private val job = SupervisorJob(parent.coroutineContext[Job])
    private val cs = CoroutineScope(Dispatchers.Default + job)

    /**
     * One agent, fixed for this instance, is attached to every published context.
     */
    private val grazieAgent = GrazieAgent("code-engine-lsp:vscode", backendContext.extensionVersion)

    override val grazieContext: MutableStateFlow<GrazieContext?> = MutableStateFlow(null)

    init {
        cs.launch {
            activationManager.activationState
                    .map {
                        // A null activation state publishes a null context, so consumers can tell
                        // that no credentials are available.
                        it
                                ?.let {
                                    GrazieContext(
                                            token = it.activationToken,
                                            profile = it.profileInfo.profile,
                                            server = it.getBaseUrl(),
                                            agent = grazieAgent
                                    )
                                }
                    }
                    .collectLatest { grazieContext.value = it }
        }
    }

    /**
     * Runs synchronously: the refresh calls below are wrapped in runBlocking, so the caller waits
     * for the network round trip.
     */
    override fun invalidate() {
        val activation = activationManager.activation

        if (activation is AiProJbaActivation) {
            val jbaService = jbaService

            if (jbaService == null) {
                warn(LOG, "jbaService is null, unable to invalidate")
                return
            }

            val currentJbaStatus = jbaService.jbaStatus.value as? JbaAuthenticated

            if (currentJbaStatus == null) {
                warn(LOG, "jbaStatus is null, unable to invalidate")
                return
            }

            // Continues only if the token has already expired. An expiry exactly equal to now
            // still counts as valid and is logged as an error.
            if (currentJbaStatus.expires() >= Clock.System.now()) {
                error(LOG, "jbaStatus is valid, invalidate should not be called")
                return
            }

            runBlocking {
                jbaService.refresh()
            }

            val refreshedActivation = jbaService.jbaStatus.value as? JbaAuthenticated

            if (refreshedActivation == null) {
                info(LOG, "jbaStatus is null after refresh, nothing to invalidate")
                return
            }

            // The refresh did not produce an unexpired token, so the session is logged out. A
            // successfully refreshed token is kept.
            if (refreshedActivation.expires() < Clock.System.now()) {
                jbaService.logout()
            }

            return
        }


        // This check is reached only for non-JBA activations, because every JBA path above
        // returns.
        if (activation is AiEnterpriseActivation) {
            val currentTbeStatus = tbeService.authState.value as? TbeAuthState.Success

            // A missing Success state and an expired token both fall through to re-authorization.
            if (currentTbeStatus != null && currentTbeStatus.info.tokenWithExpires.expires >= Clock.System.now()) {
                error(LOG, "tbe activation is valid, nothing to invalidate")
                return
            }

            // Any result other than Success is cast to null and reaches the error below.
            val refreshTbe = runBlocking { tbeService.authorize(true, false) } as? TbeAuthState.Success

            if (refreshTbe != null && refreshTbe.info.tokenWithExpires.expires >= Clock.System.now()) {
                return
            }

            error(LOG, "tbe activation is invalid after refresh")
        } else {
            // Any other activation type ends here with only a warning, including a null
            // activation.
            warn(LOG, "unknown activation type ${activationManager.activation} for token invalidation")
        }
    }
}
