package ai.grazie.code.lsp.server.features

import ai.grazie.code.lsp.server.services.LanguageService
import org.eclipse.lsp4j.CodeAction
import org.eclipse.lsp4j.CodeActionKind
import org.eclipse.lsp4j.CodeActionParams
import org.eclipse.lsp4j.Command
import org.springframework.stereotype.Component

/**
 * The AI actions on a selection: explain, rewrite and find errors, and document where the language
 * has a syntax. Each runs the extension's command of the same name with the file and the range.
 */
@Component
class CodeActionsHandler {
  fun codeActions(params: CodeActionParams, languageService: LanguageService): List<CodeAction> {
    val arguments = listOf<Any>(params.textDocument.uri, params.range)
    val actions = listOf("explain" to "Explain code", "rewrite" to "Rewrite code", "findErrors" to "Find problems") +
      listOfNotNull(("document" to "Write documentation").takeIf { languageService.syntaxHandler != null })
    return actions.map { (id, title) ->
      CodeAction("AI: $title").apply {
        kind = CodeActionKind.RefactorRewrite
        command = Command(title, "jetbrains.ai.code.$id", arguments)
      }
    }
  }
}
