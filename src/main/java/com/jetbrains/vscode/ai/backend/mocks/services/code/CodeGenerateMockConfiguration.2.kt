package com.jetbrains.vscode.ai.backend.mocks.services.code

import ai.grazie.model.task.data.v3.TaskStreamData
import ai.grazie.model.task.data.v3.TaskStreamText

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

internal fun flowText(items: List<String>, delayMs: Long, chunkSize: Int? = null): Flow<TaskStreamData> {
    return flow {
        // With chunkSize, items are first joined with the default ", " separator, so ["ab","cd"]
        // with size 3 yields "ab," and " cd".
        val chunks = if (chunkSize != null) items.joinToString().chunked(chunkSize) else items
        chunks.forEach {
            // The delay also comes before the first chunk; zero or negative skips it.
            if (delayMs > 0L) delay(delayMs)
            emit(TaskStreamText(it))
        }
    }
}

internal fun matchesContext(
    currentContext: CodeGenerationInvocationContext,
    commandContext: CodeGenerationInvocationContext,
): Boolean {
    // Both code values must be non-null, or !! throws NullPointerException.
    return currentContext.instructions.contains(commandContext.instructions, ignoreCase = true)
            && currentContext.code!!.contains(commandContext.code!!, ignoreCase = true)
}

internal fun instructionsContain(
    currentContext: CodeGenerationInvocationContext,
    commandContext: CodeGenerationInvocationContext,
): Boolean {
    return currentContext.instructions.contains(commandContext.instructions, ignoreCase = true)
}
