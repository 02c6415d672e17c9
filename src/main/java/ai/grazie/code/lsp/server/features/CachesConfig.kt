package ai.grazie.code.lsp.server.features

import com.jetbrains.vscode.ai.backend.cli.CommandLineArgumentsProvider
import com.jetbrains.vscode.ai.backend.services.Utils
import java.io.File
import org.springframework.stereotype.Component

/**
 * The caches folders, from `--globalCachesFolder` (default: `caches` in the persistent folder) and
 * the optional `--workspaceCachesFolder`; both are created when missing.
 */
@Component
class CachesConfig(cli: CommandLineArgumentsProvider) {
  val globalCachesFolder: String = cli.tryGetCliArgument("globalCachesFolder") ?: Utils.getPersistentPath("caches")
  val workspaceCachesFolder: String? = cli.tryGetCliArgument("workspaceCachesFolder")

  init {
    listOfNotNull(globalCachesFolder, workspaceCachesFolder).forEach { File(it).mkdirs() }
  }
}
