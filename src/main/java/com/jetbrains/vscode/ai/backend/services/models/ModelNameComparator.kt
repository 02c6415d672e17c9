/*
 * Orders ModelInfo values by comparing their name properties.
 */
package com.jetbrains.vscode.ai.backend.services.models

import kotlin.comparisons.compareValues

class ModelNameComparator : Comparator<ModelInfo> {
  override fun compare(a: ModelInfo, b: ModelInfo): Int = compareValues(a.name, b.name)
}
