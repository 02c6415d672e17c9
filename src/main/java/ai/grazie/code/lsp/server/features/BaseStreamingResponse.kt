package ai.grazie.code.lsp.server.features

/**
 * The answer to a streaming request: the id that tags the chunks sent afterwards.
 */
open class BaseStreamingResponse(val uuid: String)
