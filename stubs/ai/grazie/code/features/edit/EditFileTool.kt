// Stand-in for the file edit tool (outside code): replaces a text in a file.
package ai.grazie.code.features.edit

import ai.koog.agents.core.tools.Tool
import java.io.File
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.serializer

object EditFileTool : Tool<EditFileTool.Args, String>() {
  /** Replaces [original] in the file at [path] with [replacement]; an empty original writes the whole file. */
  @Serializable
  data class Args(val path: String, val original: String = "", val replacement: String)

  override val argsSerializer = Args.serializer()
  override val resultSerializer = String.serializer()
  override val description = "Edits a file"
  override val name = "edit_file"

  override suspend fun execute(args: Args): String {
    val file = File(args.path)
    if (args.original.isEmpty()) {
      file.writeText(args.replacement)
      return "Wrote ${args.path}"
    }
    val text = file.readText()
    check(args.original in text) { "The text to replace is not in ${args.path}" }
    file.writeText(text.replaceFirst(args.original, args.replacement))
    return "Edited ${args.path}"
  }
}
