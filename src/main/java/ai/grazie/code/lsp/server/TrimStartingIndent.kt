package ai.grazie.code.lsp.server

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/** The text without the white space it starts with. */
fun Flow<String>.trimStartingIndent(): Flow<String> = flow {
  var started = false
  collect { chunk ->
    val text = if (started) chunk else chunk.trimStart()
    if (text.isNotEmpty()) {
      started = true
      emit(text)
    }
  }
}
