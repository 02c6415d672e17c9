/*
 * Runs one documentation-generation request as a timed unit. invoke passes every constructor
 * value, unchanged, into a new GenerateDocumentationTask and calls it inside the withTimer of the
 * shared CodeHandlerImpl logger. Each instance serves a single request for one file and range.
 */
package com.jetbrains.vscode.ai.backend.services.code

import ai.grazie.code.features.code.FleetGenerateDocumentationFeature
import ai.grazie.code.files.model.TextRange
import ai.grazie.code.lsp.server.features.DocumentationTargetSearchingSupportHandler
import com.jetbrains.vscode.ai.backend.VsCodeAiLanguageClient
import java.nio.file.Path
import java.util.UUID

internal class DocumentCodeCoroutine(
    private val client: VsCodeAiLanguageClient,
    private val uuid: UUID,
    private val codeHandler: CodeHandlerImpl,
    private val codeDocumentFeature: FleetGenerateDocumentationFeature<Path, Path>,
    private val targetFile: Path,
    private val range: TextRange,
    private val id: String,
    private val uuidAsString: String,
    private val docHandler: DocumentationTargetSearchingSupportHandler,
    private val addNewlineAfter: Boolean,
) {
    /**
     * Suspends until the documentation task finishes. The label is passed as a lambda, so the
     * string is only built when withTimer calls it.
     */
    suspend operator fun invoke() {
        CodeHandlerImpl.logger.withTimer({ "Code Document" }) {
            GenerateDocumentationTask(
                client,
                uuid,
                codeHandler,
                codeDocumentFeature,
                targetFile,
                range,
                id,
                uuidAsString,
                docHandler,
                addNewlineAfter
            )()
        }
    }
}
