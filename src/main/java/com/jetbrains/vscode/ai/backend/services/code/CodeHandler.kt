package com.jetbrains.vscode.ai.backend.services.code

import ai.grazie.code.lsp.server.features.BaseStreamingResponse
import ai.grazie.code.lsp.server.services.LanguageId
import ai.grazie.code.lsp.server.services.LanguageService
import org.eclipse.lsp4j.jsonrpc.services.JsonRequest
import org.eclipse.lsp4j.jsonrpc.services.JsonSegment
import java.util.concurrent.CompletableFuture

/**
 * The "code" segment prefixes each request name, so findErrors is served as `code/findErrors` and
 * generate as `code/generate`; renaming the segment changes every wire method name.
 * addLanguageService has no JSON-RPC annotation, so it is not a remote request and is only called
 * within the server.
 */
@JsonSegment(CODE_PREFIX)
public interface CodeHandler {

    /**
     * Handles the `code/document` request.
     */
    @JsonRequest(CODE_DOCUMENT)
    public fun document(params: CodeDocumentParams): CompletableFuture<CodeDocumentResponse>

    /**
     * Handles the `code/rewrite` request.
     */
    @JsonRequest(CODE_REWRITE)
    public fun rewrite(params: CodeRewriteParams): CompletableFuture<CodeRewriteResponse>

    /**
     * Called to find errors in the selected range of the document at [CodeFindErrorsParams.uri].
     */
    @JsonRequest(CODE_FIND_ERRORS)
    public fun findErrors(params: CodeFindErrorsParams): CompletableFuture<BaseStreamingResponse>

    /**
     * Called to generate code at [CodeGenerateParams.offset] following [CodeGenerateParams.instructions].
     */
    @JsonRequest(CODE_GENERATE)
    public fun generate(params: CodeGenerateParams): CompletableFuture<BaseStreamingResponse>

    /**
     * Handles the `code/explain` request.
     */
    @JsonRequest(CODE_EXPLAIN)
    public fun explain(params: CodeExplainParams): CompletableFuture<BaseStreamingResponse>

    /**
     * Handles the `code/convertSnippet` request.
     */
    @JsonRequest(CODE_CONVERT_SNIPPET)
    public fun convertSnippet(params: CodeConvertSnippetParams): CompletableFuture<BaseStreamingResponse>

    /**
     * Registers a [LanguageService] for the given [LanguageId].
     */
    public fun addLanguageService(language: LanguageId, service: LanguageService)

}

/**
 * These are constants, so editing a value changes it for every use.
 */
const val CODE_PREFIX = "code"

const val CODE_DOCUMENT = "document"

const val CODE_REWRITE = "rewrite"

const val CODE_FIND_ERRORS = "findErrors"

const val CODE_GENERATE = "generate"

const val CODE_EXPLAIN = "explain"

const val CODE_CONVERT_SNIPPET = "convertSnippet"
