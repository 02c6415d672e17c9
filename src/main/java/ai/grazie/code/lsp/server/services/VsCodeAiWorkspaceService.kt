/*
 * Tracks the client's workspace folders. initialize replaces the list, and
 * didChangeWorkspaceFolders removes folders by URI and then appends the added ones.
 * notifyClientOnInitialized reports whether the list is empty. It needs the client that
 * LanguageServer.connect stores; before that, reading the lateinit property throws.
 */
package ai.grazie.code.lsp.server.services

import java.util.concurrent.CopyOnWriteArrayList
import org.eclipse.lsp4j.DidChangeConfigurationParams
import org.eclipse.lsp4j.DidChangeWatchedFilesParams
import org.eclipse.lsp4j.DidChangeWorkspaceFoldersParams
import org.eclipse.lsp4j.WorkspaceFolder
import org.eclipse.lsp4j.services.WorkspaceService
import org.springframework.stereotype.Component

/**
 * Keeps the workspace folders the client reports; configuration and watched-file changes come
 * through `settings/sync` instead, so they are ignored here.
 */
@Component
class VsCodeAiWorkspaceService(private val languageClientProvider: LanguageClientProvider) : WorkspaceService {
  /**
   * CopyOnWriteArrayList lets readers iterate over a snapshot while updates replace the array.
   */
  val workspaceFolders: MutableList<WorkspaceFolder> = CopyOnWriteArrayList()

  fun setWorkspaceFolders(folders: List<WorkspaceFolder>?) {
    workspaceFolders.clear()
    folders?.let { workspaceFolders.addAll(it) }
  }

  override fun didChangeConfiguration(params: DidChangeConfigurationParams?) {}

  override fun didChangeWatchedFiles(params: DidChangeWatchedFilesParams?) {}

  override fun didChangeWorkspaceFolders(params: DidChangeWorkspaceFoldersParams) {
    // Removals match by URI alone; a null removed or added list counts as empty.
    val removed = params.event.removed.orEmpty().map { it.uri }.toSet()
    workspaceFolders.removeIf { it.uri in removed }
    // Additions come after removals, so a folder that is both removed and added stays in the list.
    workspaceFolders.addAll(params.event.added.orEmpty())
  }

  suspend fun notifyClientOnInitialized() {
    languageClientProvider.client.sendSetWorkspaceIsEmptyNotification(WorkspaceIsEmptyNotificationParams(workspaceFolders.isEmpty()))
  }
}
