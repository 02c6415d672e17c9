package com.jetbrains.vscode.ai.backend.services.vcs

const val VCS_PREFIX = "vcs"
const val VCS_GENERATE_COMMIT_MESSAGE = "generateCommitMessage"
