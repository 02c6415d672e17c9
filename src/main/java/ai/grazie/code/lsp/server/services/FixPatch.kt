/*
 * Asks the chat model to repair a patch. A system instruction and a user message go to the model;
 * the user message carries the request, the file content and the failed before/after pair. The
 * streamed text chunks are joined into one reply, and the corrected pair is cut out of it with a
 * regular expression. Each failure throws IllegalStateException through error: when there is no
 * stream, or when either tag is missing from the reply.
 */
package ai.grazie.code.lsp.server.services

import ai.grazie.code.lsp.server.services.chat.ChatLLMProfile
import ai.grazie.model.llm.data.stream.LLMStreamText
import ai.grazie.model.llm.prompt.LLMPromptID
import com.jetbrains.vscode.ai.backend.services.chat.ChatLlmApiClient
import com.jetbrains.vscode.ai.backend.services.chat.FixPatchParams
import com.jetbrains.vscode.ai.backend.services.chat.FixPatchResult
import com.jetbrains.vscode.ai.backend.services.chat.VsCodeLLMConfig
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.fold

private val FIX_PATCH_PROMPT = LLMPromptID("vscode-chat-fix-patch")
/**
 * \1 makes the closing tag match the opening one, .*? stops at the first closing tag, and
 * DOT_MATCHES_ALL lets the text span lines. One newline right inside each tag is dropped. For
 * example, "<after>\nx = 1\n</after>" yields "x = 1".
 */
private val PATCH_PART = Regex("<(before|after)>\\n?(.*?)\\n?</\\1>", RegexOption.DOT_MATCHES_ALL)

/**
 * Asks the model to correct a patch that does not apply to the file: the reply gives the corrected
 * pair as `<before>…</before>` and `<after>…</after>`.
 */
suspend fun getFixPatch(client: ChatLlmApiClient, profile: ChatLLMProfile, params: FixPatchParams): FixPatchResult {
  val messages = listOf(
    TasksChatSystemMessage(
      "The patch below does not apply to the file. Answer with the corrected patch only: the exact text of the file " +
        "to replace as <before>text</before>, then its replacement as <after>text</after>.",
    ),
    TasksChatUserMessage(
      "Request: ${params.userRequest}\n\nFile:\n${params.fileContent}\n\n<before>\n${params.before}\n</before>\n<after>\n${params.after}\n</after>",
    ),
  )
  // Only text chunks are kept; every other kind of stream item is dropped.
  val reply = (client.chat(FIX_PATCH_PROMPT, profile, messages, VsCodeLLMConfig()) ?: error("No answer for the patch"))
    .filterIsInstance<LLMStreamText>().fold(StringBuilder()) { text, chunk -> text.append(chunk.content) }.toString()
  // associate keeps the last value for a repeated key, so if the reply has two <before> blocks,
  // the second one is used.
  val parts = PATCH_PART.findAll(reply).associate { it.groupValues[1] to it.groupValues[2] }
  return FixPatchResult(parts["before"] ?: error("No <before> in the answer"), parts["after"] ?: error("No <after> in the answer"))
}
