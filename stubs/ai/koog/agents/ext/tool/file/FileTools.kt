// Stand-in for the agent framework's file tools (outside code): they read files and list folders.
package ai.koog.agents.ext.tool.file

import ai.koog.agents.core.tools.Tool
import java.io.File
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer

object ReadFileTool : Tool<ReadFileTool.Args, String>() {
  @Serializable
  data class Args(val path: String)

  override val argsSerializer = Args.serializer()
  override val resultSerializer = String.serializer()
  override val description = "Reads a text file"
  override val name = "__read_file__"

  override suspend fun execute(args: Args): String = File(args.path).readText()
}

object ListDirectoryTool : Tool<ListDirectoryTool.Args, List<String>>() {
  @Serializable
  data class Args(val path: String)

  override val argsSerializer = Args.serializer()
  override val resultSerializer = ListSerializer(String.serializer())
  override val description = "Lists the entries of a folder"
  override val name = "__list_directory__"

  override suspend fun execute(args: Args): List<String> =
    File(args.path).listFiles().orEmpty().map { if (it.isDirectory) it.name + "/" else it.name }.sorted()
}
