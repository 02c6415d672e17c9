// Stand-in for the code engine's file model (outside code): text ranges, open documents and the
// languages of files.
package ai.grazie.code.files.model

import java.nio.file.Path

/** The characters from [startOffset] up to, not including, [endOffset]. */
data class TextRange(val startOffset: Int, val endOffset: Int)

/** The text of files, as the editor has them. */
interface DocumentProvider {
  data class Position(val line: Int, val column: Int)
  data class DocumentRange(val start: Position, val end: Position)

  suspend fun getText(path: Path): CharSequence
}

data class Language(val name: String, val extensions: Set<String>) {
  companion object {
    val python = Language("Python", setOf("py"))
    val kotlin = Language("Kotlin", setOf("kt", "kts"))
    val java = Language("Java", setOf("java"))
    val unknown = Language("Unknown", emptySet())
    val all = listOf(
      python, kotlin, java,
      Language("JavaScript", setOf("js", "jsx", "mjs", "cjs")),
      Language("TypeScript", setOf("ts", "tsx", "mts", "cts")),
      Language("Go", setOf("go")),
      Language("Rust", setOf("rs")),
      Language("C", setOf("c", "h")),
      Language("C++", setOf("cpp", "cc", "cxx", "hpp", "hh", "hxx")),
      Language("C#", setOf("cs")),
      Language("PHP", setOf("php")),
      Language("Ruby", setOf("rb")),
      Language("Swift", setOf("swift")),
      Language("Scala", setOf("scala", "sc")),
      Language("Groovy", setOf("groovy", "gradle")),
      Language("Dart", setOf("dart")),
      Language("Lua", setOf("lua")),
      Language("R", setOf("r")),
      Language("Perl", setOf("pl", "pm")),
      Language("Objective-C", setOf("m", "mm")),
      Language("Shell", setOf("sh", "bash", "zsh")),
      Language("SQL", setOf("sql")),
      Language("HTML", setOf("html", "htm")),
      Language("CSS", setOf("css", "scss", "less")),
    )

    fun findByNameOrUnknown(name: String) = all.firstOrNull { it.name.equals(name, ignoreCase = true) } ?: unknown
  }
}

class LanguageSet private constructor(private val languages: Set<Language>) {
  operator fun contains(language: Language) = language in languages

  companion object {
    fun of(vararg languages: Language) = LanguageSet(languages.toSet())
  }
}
