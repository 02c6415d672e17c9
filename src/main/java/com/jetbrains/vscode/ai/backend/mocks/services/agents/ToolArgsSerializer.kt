/*
 * Converts tool arguments between typed Args objects and JSON, picking each serializer by tool
 * name from a fixed table. Both directions throw IllegalArgumentException for an unregistered
 * name, and decoding ignores JSON keys the Args class lacks.
 */
package com.jetbrains.vscode.ai.backend.mocks.services.agents

import ai.grazie.code.agents.micro.tool.ThinkTool
import ai.grazie.code.exec.tools.ExecuteInShellTool
import ai.grazie.code.features.edit.EditFileTool
import ai.koog.agents.ext.tool.file.ListDirectoryTool
import ai.koog.agents.ext.tool.file.ReadFileTool
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonBuilder
import kotlinx.serialization.json.JsonElement

object ToolArgsSerializer {
  /**
   * The cast to KSerializer<T> is unchecked, so args must be an instance of the Args type
   * registered for toolName.
   */
  fun <T> serialize(toolName: String, args: T): JsonElement {
    val serializer = serializerMap[toolName]
      ?: throw IllegalArgumentException("Unknown tool name: $toolName")
    return json.encodeToJsonElement(serializer as KSerializer<T>, args)
  }

  /**
   * The result is that tool's Args instance typed as Any, so callers must cast it back.
   */
  fun deserialize(toolName: String, encodedArgs: JsonElement): Any {
    val serializer = serializerMap[toolName]
      ?: throw IllegalArgumentException("Unknown tool name: $toolName")
    return json.decodeFromJsonElement(serializer as KSerializer<Any>, encodedArgs)
  }

  /**
   * Keys are the names callers pass in; ThinkTool's key comes from its descriptor.
   */
  private val serializerMap: Map<String, KSerializer<out Any>> = mapOf(
    ThinkTool.descriptor.name to ThinkTool.Args.serializer(),
    "__read_file__" to ReadFileTool.Args.serializer(),
    "__list_directory__" to ListDirectoryTool.Args.serializer(),
    "run_in_shell" to ExecuteInShellTool.Args.serializer(),
    "edit_file" to EditFileTool.Args.serializer(),
  )

  private fun configureJsonOptions(builder: JsonBuilder) {
    builder.apply {
      ignoreUnknownKeys = true
    }
  }

  private val json = Json {
    configureJsonOptions(this)
  }
}
