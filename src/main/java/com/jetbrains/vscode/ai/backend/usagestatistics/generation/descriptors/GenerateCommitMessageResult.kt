/*
 * Outcomes of generating a commit message, including failures while generating or aborting.
 */
package com.jetbrains.vscode.ai.backend.usagestatistics.generation.descriptors

enum class GenerateCommitMessageResult {
    SUCCESS,
    ABORT,
    GENERATION_ERROR,
    ABORTION_ERROR
}
