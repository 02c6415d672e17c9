// Stand-in for the activation library's state stores (outside code); the host only creates them.
package com.intellij.ml.llm.activation.state.impl.data

import com.intellij.ml.llm.activation.state.manager.GrazieExternalQuotaProcessor
import kotlinx.coroutines.CoroutineScope

class AieProvisionStore(val cs: CoroutineScope)

class AipLicensePreferencesStore(val cs: CoroutineScope)

class IdeBuildInfoStore(val cs: CoroutineScope)

class IdeLicenseStore(val cs: CoroutineScope)

class JbaUserStore(val cs: CoroutineScope)

class GrazieExternalQuotaProcessorImpl : GrazieExternalQuotaProcessor
