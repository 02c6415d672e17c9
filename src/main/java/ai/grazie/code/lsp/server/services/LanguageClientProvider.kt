package ai.grazie.code.lsp.server.services

import com.jetbrains.vscode.ai.backend.VsCodeAiLanguageClient
import org.springframework.stereotype.Component

/**
 * Holds the client's remote proxy, set when the server connects to the launcher.
 */
@Component
class LanguageClientProvider {
  lateinit var client: VsCodeAiLanguageClient
}
