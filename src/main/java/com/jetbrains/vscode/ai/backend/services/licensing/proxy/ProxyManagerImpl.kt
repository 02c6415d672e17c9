/*
 * Holds the current proxy configuration in a state flow, seeds it at construction from
 * command-line arguments, and lets update replace it later. The exposed ProxySelector and
 * Authenticator read that state on every call. An update therefore takes effect for later
 * connections without rebuilding either object. The selector sends each URI through an HTTP proxy
 * unless no config is set, the URI has no host, or the host matches a non-proxy pattern. The
 * authenticator supplies credentials only for proxy challenges where the username is not blank.
 */
package com.jetbrains.vscode.ai.backend.services.licensing.proxy

import com.intellij.ml.llm.activation.platform.AiaPlatformLogger
import com.intellij.ml.llm.activation.platform.getPlatformAccess
import com.intellij.ml.llm.activation.platform.info
import com.intellij.ml.llm.activation.platform.warn
import com.jetbrains.vscode.ai.backend.cli.CommandLineArgumentsProvider
import java.io.IOException
import java.lang.invoke.MethodHandles
import java.net.Authenticator
import java.net.InetSocketAddress
import java.net.PasswordAuthentication
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.springframework.stereotype.Component

@Component
class ProxyManagerImpl(
    private val cliArgs: CommandLineArgumentsProvider
) : ProxyManager {

    /**
     * Declared before the init block because Kotlin runs initializers in declaration order, and
     * init writes to this flow.
     */
    private val _state = MutableStateFlow<ProxyState>(ProxyState.NotConfigured)
    override val state: StateFlow<ProxyState> = _state

    init {
        val cfg = readConfigFromCli()
        if (cfg != null) {
            info(LOG) { cliInitMessage() }
            _state.value = ProxyState.Configured(cfg)
        } else {
            info(LOG) { noCliProxyMessage() }
            _state.value = ProxyState.NotConfigured
        }
    }

    override val proxySelector: ProxySelector = object : ProxySelector() {
        override fun select(uri: URI?): List<Proxy> {
            // The state is read on each call, so an update() made after the selector was handed
            // out still applies.
            val cfg = (state.value as? ProxyState.Configured)?.config
                ?: return listOf(Proxy.NO_PROXY)

            // An opaque URI such as "mailto:x" has no host to match against the patterns, so it
            // goes direct.
            val host = uri?.host ?: return listOf(Proxy.NO_PROXY)
            if (isNonProxyHost(cfg, host)) {
                return listOf(Proxy.NO_PROXY)
            }

            // The proxy type is always HTTP; cfg.scheme is used here only in log messages.
            return listOf(
                Proxy(
                    Proxy.Type.HTTP,
                    InetSocketAddress(cfg.host, cfg.port)
                )
            )
        }

        override fun connectFailed(
            uri: URI?,
            sa: SocketAddress?,
            ioe: IOException?
        ) {
            // The platform may pass null, and a fresh IOException keeps a throwable attached to
            // the warning.
            val err = ioe ?: IOException()
            warn(LOG, "Proxy connection failed to $uri via $sa", err)
        }
    }

    override val authenticator: Authenticator = object : Authenticator() {
        override fun getPasswordAuthentication(): PasswordAuthentication? {
            val cfg = (state.value as? ProxyState.Configured)?.config ?: return null

            // Challenges from target servers get null, so proxy credentials are sent only in
            // answer to proxy challenges.
            if (requestorType != RequestorType.PROXY) {
                return null
            }

            val user = cfg.username
            if (user.isNullOrBlank()) {
                return null
            }

            // A missing password becomes an empty char array, so a user with no password still
            // authenticates.
            val pwd = cfg.password?.toCharArray() ?: charArrayOf()
            return PasswordAuthentication(user, pwd)
        }
    }

    override fun update(config: ProxyConfig?) {
        val newState = if (config == null) {
            info(LOG) { proxyDisabledMessage() }
            ProxyState.NotConfigured
        } else {
            info(LOG) { updatedProxyMessage(config) }
            ProxyState.Configured(config)
        }
        _state.value = newState
    }

    /**
     * Returns null when proxyHost is absent, or when proxyPort is missing, non-numeric or outside
     * 1..65535. Only a port that is present but bad is warned about. For example, proxyPort
     * "70000" logs a warning and returns null, while an absent proxyPort returns null silently.
     */
    private fun readConfigFromCli(): ProxyConfig? {
        val host = cliArgs.tryGetCliArgument("proxyHost") ?: return null
        val portStr = cliArgs.tryGetCliArgument("proxyPort")
        val portInt = portStr?.toIntOrNull()

        if (portInt == null || portInt <= 0 || portInt > 65535) {
            if (portStr != null) {
                warn(
                    LOG,
                    "ProxyManager: invalid 'proxyPort' CLI argument: '$portStr', proxy will be ignored"
                )
            }
            return null
        }

        // Blank values count as absent: a blank scheme falls back to "http", and a blank user or
        // password becomes null.
        val scheme = cliArgs.tryGetCliArgument("proxyScheme")?.takeIf { it.isNotBlank() } ?: "http"
        val user = cliArgs.tryGetCliArgument("proxyUser")?.takeIf { it.isNotBlank() }
        val pass = cliArgs.tryGetCliArgument("proxyPassword")?.takeIf { it.isNotBlank() }

        val nonProxyHostsRaw = cliArgs.tryGetCliArgument("proxyNonProxyHosts")
        // Both ',' and ';' separate entries, and empty pieces are dropped. For example, " a.com ;
        // *.b.org,, " becomes ["a.com", "*.b.org"].
        val nonProxyHosts = nonProxyHostsRaw
            ?.split(',', ';')
            ?.map { it.trim() }
            ?.filter { it.isNotEmpty() }
            ?: emptyList()

        val config = ProxyConfig(
            host = host,
            port = portInt,
            username = user,
            password = pass,
            nonProxyHosts = nonProxyHosts,
            scheme = scheme
        )

        info(LOG) { cliProxyMessage(user, nonProxyHosts, config) }
        return config
    }

    private fun isNonProxyHost(cfg: ProxyConfig, host: String): Boolean {
        if (cfg.nonProxyHosts.isEmpty()) {
            return false
        }

        return cfg.nonProxyHosts.any { pattern ->
            matchesHostPattern(host, pattern)
        }
    }

    // Supports "*", "*.domain" (the domain itself and its subdomains) and exact host names, ignoring case.
    private fun matchesHostPattern(host: String, pattern: String): Boolean {
        // Trimmed again because patterns given through update() are not cleaned up the way CLI
        // patterns are.
        val p = pattern.trim()
        if (p.isEmpty()) {
            return false
        }

        if (p == "*") {
            return true
        }

        // "*.corp.com" matches "corp.com" and "x.corp.com" but not "mycorp.com", because the
        // suffix check needs a leading dot.
        if (p.startsWith("*.")) {
            val suffix = p.removePrefix("*.")
            return host.equals(suffix, ignoreCase = true) ||
                    host.endsWith(".$suffix", ignoreCase = true)
        }

        return host.equals(p, ignoreCase = true)
    }

    companion object {
        private val LOG: AiaPlatformLogger =
            getPlatformAccess().getLogger(MethodHandles.lookup().lookupClass().kotlin)

        private fun cliInitMessage(): String =
            "ProxyManager: initialized from CLI"

        private fun noCliProxyMessage(): String =
            "ProxyManager: no proxy CLI arguments, starting without proxy"

        private fun proxyDisabledMessage(): String =
            "ProxyManager: proxy disabled (update(null))"

        /**
         * The log line includes the user and the non-proxy hosts, but never the password.
         */
        private fun updatedProxyMessage(config: ProxyConfig): String =
            "ProxyManager: proxy updated to ${config.scheme}://${config.host}:${config.port}" +
                    (if (config.username != null) " / auth user=${config.username}" else "") +
                    (if (config.nonProxyHosts.isNotEmpty()) " / nonProxyHosts=${config.nonProxyHosts}" else "")

        private fun cliProxyMessage(
            user: String?,
            nonProxyHosts: List<String>,
            config: ProxyConfig
        ): String =
            "ProxyManager: CLI proxy=${config.scheme}://${config.host}:${config.port}" +
                    (if (user != null) " / auth user=$user" else "") +
                    (if (nonProxyHosts.isNotEmpty()) " / nonProxyHosts=$nonProxyHosts" else "")
    }
}
