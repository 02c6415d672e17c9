package ai.grazie.code.lsp.server.serialization

import com.google.gson.GsonBuilder

/**
 * The project's additions to LSP4J's Gson set-up.
 */
fun GsonBuilder.configure(): GsonBuilder = this
