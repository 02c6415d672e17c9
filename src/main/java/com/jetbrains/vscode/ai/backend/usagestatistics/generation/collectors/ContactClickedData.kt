/*
 * Serializable support-contact event carrying three optional fields, all null until set;
 * logByCollector casts the collector to ContactSupportCollector, whose log asserts each field
 * non-null.
 */
package com.jetbrains.vscode.ai.backend.usagestatistics.generation.collectors

import com.jetbrains.vscode.ai.backend.usagestatistics.LspFrontendCounterUsagesCollector
import com.jetbrains.vscode.ai.backend.usagestatistics.generation.descriptors.ContactSupportCallSite
import com.jetbrains.vscode.ai.backend.usagestatistics.generation.descriptors.ContactSupportResult
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("vscai.support:contactClicked")
class ContactClickedData : GeneratedCollectorData() {
    /**
     * Must be set before logging: ContactSupportCollector.log applies !! to this and the two
     * fields below, throwing NullPointerException on null.
     */
    var callSite: ContactSupportCallSite? = null
    var result: ContactSupportResult? = null
    var withLogs: Boolean? = null

    override fun logByCollector(collector: LspFrontendCounterUsagesCollector) {
        (collector as ContactSupportCollector).log(this)
    }
}
