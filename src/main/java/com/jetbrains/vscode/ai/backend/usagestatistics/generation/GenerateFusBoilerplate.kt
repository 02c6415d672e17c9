package com.jetbrains.vscode.ai.backend.usagestatistics.generation

/**
 * The "generateFusBoilerplate" task: writes the collectors' TypeScript and Kotlin boilerplate
 * relative to the working folder.
 */
fun main() = FusCollectorsGenerator().generateCollectors()
