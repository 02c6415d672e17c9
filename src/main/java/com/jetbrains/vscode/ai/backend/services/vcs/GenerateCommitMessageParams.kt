/*
 * Request payload listing modified Git repositories as URI strings, which the handler converts to
 * paths.
 */
package com.jetbrains.vscode.ai.backend.services.vcs

data class GenerateCommitMessageParams(
  val modifiedGitRepos: List<String>,
)
