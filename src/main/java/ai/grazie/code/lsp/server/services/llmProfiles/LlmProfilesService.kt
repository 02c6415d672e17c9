package ai.grazie.code.lsp.server.services.llmProfiles

import ai.grazie.model.llm.profile.LLMProfileID

data class VsCodeLLMProfileCapabilities(val modalities: List<String>, val supportedRoles: List<String>, val parameters: Set<String>)

/** A model the chat can use. */
data class VsCodeLLMProfile(
  val id: LLMProfileID,
  val name: String,
  val capabilities: VsCodeLLMProfileCapabilities,
  val default: Boolean,
  val popular: Boolean,
)

/** The models available to the user. */
interface LlmProfilesService {
  suspend fun getProfiles(): List<VsCodeLLMProfile>
}
