// Stand-in for the code engine's language detection (outside code): by file extension.
package ai.grazie.code.files.jvm

import ai.grazie.code.files.model.Language
import java.nio.file.Path
import kotlin.io.path.extension

object JVMLanguageProvider {
  suspend fun language(path: Path): Language = Language.all.firstOrNull { path.extension.lowercase() in it.extensions } ?: Language.unknown
}
