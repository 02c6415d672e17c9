@file:JvmName("CodeHandlerImplKt")

package com.jetbrains.vscode.ai.backend.services.code

import ai.grazie.code.lsp.server.features.LSPDocumentProvider
import ai.grazie.code.lsp.server.features.charsByPath
import com.jetbrains.vscode.ai.backend.FileRequestParams
import com.jetbrains.vscode.ai.backend.VsCodeAiLanguageClient
import java.nio.file.Path
import kotlin.io.path.name

suspend fun getFileCharacters(
  languageClient: VsCodeAiLanguageClient,
  targetFile: Path,
  uuidAsString: String,
): CharSequence {
    // Open files are read from the document provider. For any other file, this waits for the
    // client's reply and hands the content to the provider before returning it.
    return if(targetFile.toUri() !in LSPDocumentProvider.openedFiles) {
        val api = languageClient.getFile(
            FileRequestParams(
                uuidAsString,
                targetFile.name,
                targetFile.toUri().toString()
            )
        ).get()

        LSPDocumentProvider.openDocument(
            targetFile,
            api.content,
        )

        api.content
    } else {
        LSPDocumentProvider.charsByPath(targetFile)
    }
}
