package com.jetbrains.vscode.ai.backend.services.chat

/**
 * Chat operation names, grouped under CHAT_PREFIX; changing a value changes the name a caller must
 * use.
 */
const val CHAT_PREFIX: String = "chat"

const val CHAT_SEND_MESSAGE: String = "sendMessage"

const val CHAT_GET_HISTORY: String = "getHistory"

const val CHAT_DELETE: String = "delete"

const val CHAT_GET_ALL_IDS_AND_NAMES: String = "getAllIdsAndNames"

const val CHAT_RENAME: String = "rename"

const val CHAT_DUPLICATE: String = "duplicate"

const val CHAT_MODES: String = "modes"

const val CHAT_ALL: String = "all"

const val CHAT_SET_OPTION: String = "setOption"

const val CHAT_FIX_PATCH: String = "fixPatch"

const val CHAT_DUMP_LATEST_SESSION: String = "dumpLatestSession"
