package com.jetbrains.vscode.ai.backend.configuration

import org.springframework.context.annotation.ComponentScan
import org.springframework.context.annotation.Configuration

/**
 * Adds the activation and core packages to the scan, so their components become beans too.
 */
@Configuration
@ComponentScan(
  basePackages = [
    "com.jetbrains.vscode.ai.backend",
    "ai.grazie.code.lsp.server",
    "com.intellij.ml.llm.activation",
    "com.intellij.ml.llm.core",
  ],
)
class MockedServiceConfiguration : BaseServiceConfiguration()
