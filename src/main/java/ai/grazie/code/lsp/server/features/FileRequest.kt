package ai.grazie.code.lsp.server.features

import com.google.gson.Gson

/**
 * What a model asks to read: a file by its name.
 */
sealed class FileRequest {
  data class WithFilename(val fileName: String) : FileRequest()
}

object FileRequestUtil {
  val gson: Gson = Gson()
}
