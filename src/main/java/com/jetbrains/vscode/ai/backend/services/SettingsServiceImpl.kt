package com.jetbrains.vscode.ai.backend.services

import com.jetbrains.vscode.ai.backend.features.SettingDescriptor
import org.springframework.stereotype.Component

@Component
class SettingsServiceImpl : SettingsService {

    private val settings: MutableMap<String, Setting> = HashMap()

    private val onInitCallbacks: MutableList<() -> Unit> = mutableListOf()
    private var isInitialized = false

    override fun onInit(callback: () -> Unit) {
        this.onInitCallbacks.add(callback)
    }

    override fun register(id: String, defaultValue: String?): Setting {
        // We need to keep the reference to the actual setting implementation
        // so that we can update it when the settings are synced.
        // The setting instances are never removed.
        return settings.getOrPut(id) { Setting(defaultValue) }
    }

    /**
     * Synchronizes the settings with the provided descriptors.
     *
     * @param descriptors The map of setting IDs to their corresponding descriptors.
     */
    override fun sync(descriptors: Map<String, SettingDescriptor>) {
        descriptors.forEach { (id, descriptor) ->
            val setting = settings.getOrPut(id) { Setting() }
            setting.set(descriptor)
        }

        // Settings missing from this sync fall back to their default; copying the keys leaves the
        // map itself untouched.
        settings
            .keys
            .toMutableSet()
            .apply { removeAll(descriptors.keys) }
            .forEach { settings[it]!!.set(null) }

        // Init callbacks run once, after the first sync applied every value; callbacks added later
        // are never run.
        if (!isInitialized) {
            isInitialized = true
            onInitCallbacks.forEach { it() }
        }
    }
}
