package com.jetbrains.vscode.ai.backend.services

import com.jetbrains.vscode.ai.backend.features.SettingsHandler

interface SettingsService: SettingsHandler {
    /**
     * Invokes the given callback function when the settings are initialized.
     *
     * @param callback The callback function to be executed.
     */
    fun onInit(callback: () -> Unit)

    /**
     * Registers a setting with the given ID and default value.
     *
     * @param id The ID of the setting.
     * @param defaultValue The default value of the setting (optional).
     * @return The registered setting.
     */
    fun register(id: String, defaultValue: String? = null): ReadOnlySetting<String>
}

/**
 * enumValueOf matches the constant name exactly and throws IllegalArgumentException for any other
 * string.
 */
inline fun <reified T : Enum<T>> ReadOnlySetting<String>.enum(): ReadOnlySetting<T> =
    SettingConverter(this) {
        kotlin.enumValueOf<T>(it)
    }

/**
 * toBooleanStrict accepts only "true" or "false" and throws otherwise, at get() or collection
 * time.
 */
fun ReadOnlySetting<String>.boolean(): ReadOnlySetting<Boolean> =
    SettingConverter(this) {
        it.toBooleanStrict()
    }
