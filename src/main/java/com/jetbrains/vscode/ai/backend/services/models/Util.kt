/*
 * Provides checks on model ids: fixed id sets, the default model id, and case-insensitive
 * substring tests on profile ids.
 */
package com.jetbrains.vscode.ai.backend.services.models

import ai.grazie.code.lsp.server.services.llmProfiles.VsCodeLLMProfile

/**
 * Тут собраны различные фичи проверок моделей
 */



val HIGH_REASONING_EFFORTS_LLM_MODELS_IDS = setOf(
  "openai-gpt-5",
)

val EXPERIMENTAL_LLM_MODELS_IDS_WHITE_LIST = setOf<String>()

private const val CURRENT_DEFAULT_LLM_MODEL_ID = "openai-gpt-5"
private const val NEXT_DEFAULT_LLM_MODEL_ID = "google-gemini-3-0-pro"

fun getDefaultLLMModelId(availableProfiles: List<VsCodeLLMProfile>): String = CURRENT_DEFAULT_LLM_MODEL_ID

/**
 * Matches "gemini" anywhere in the id, ignoring case, so "google-gemini-3-0-pro" gives true here
 * and false in the check below.
 */
fun requiresFunctionParametersNotEmpty(profileId: String): Boolean = profileId.contains("gemini", ignoreCase = true)

fun supportsMultipleSystemMessages(profileId: String): Boolean = !profileId.contains("gemini", ignoreCase = true)
