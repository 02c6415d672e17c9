/*
 * Mirrors a state-flow value to a file at a persistent path. The constructor loads and decodes any
 * existing file, then collects in the given scope, rewriting the file on each new value.
 */
package com.jetbrains.vscode.ai.backend.services

import com.jetbrains.vscode.ai.backend.services.licensing.activation.utils.catch
import com.jetbrains.vscode.ai.backend.services.licensing.activation.utils.error
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class FileRepository<T>(cs: CoroutineScope, private val filename: String, private val encode: (T) -> String, decode: (String) -> T?) : Repository<T?> {

    override val item: MutableStateFlow<T?> = MutableStateFlow(null)

    init {
        File(getFilePath()).let {
            if (it.exists()) {
                try {
                    // A decode failure is logged and leaves the value null.
                    item.value = decode(it.readText())
                } catch (e: Exception) {
                    LOG.error(e)
                } catch (e: Throwable) {
                    LOG.error(e)
                }
            }
        }

        // StateFlow hands the collector its current value first, so the just-loaded value is
        // written once more. Rapid updates may be conflated into fewer writes.
        item.onEach {
            LOG.catch {
                val f = File(getFilePath())
                // Setting the value to null deletes the file without writing a new one.
                if (f.exists()) f.delete()
                if (it != null) {
                    f.parentFile.mkdirs()
                    f.writeText(encode(it))
                }
            }
        }
            .flowOn(Dispatchers.IO)
            .launchIn(cs)
    }

    internal fun getFilePath() = Utils.getPersistentPath(filename)
}
