@file:JvmName("UtilsKt")

package com.jetbrains.vscode.ai.backend.services

import org.apache.commons.lang3.SystemUtils

val os: String get() = SystemUtils.OS_NAME
val arch: String get() = SystemUtils.OS_ARCH
/**
 * Fixed product identity values; each getter returns the same constant on every access.
 */
val productCode: String get() = "VSCAI"
val productDisplayName: String get() = "JetBrains AI for Visual Studio Code"
val build: String get() = "2025.2.0"
val isEap: Boolean get() = true
