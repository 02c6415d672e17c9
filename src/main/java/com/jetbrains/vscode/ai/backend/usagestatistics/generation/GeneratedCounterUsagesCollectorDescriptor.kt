package com.jetbrains.vscode.ai.backend.usagestatistics.generation

import com.jetbrains.fus.reporting.schema.EventLogGroup

/**
 * Base interface for generated metadata descriptors of LSP Frontend Collectors
 */
interface GeneratedCounterUsagesCollectorDescriptor {
  /**
   * Event group the collector logs into, paired with its purpose.
   */
  val group: EventLogGroup
  val purpose: CollectorPurpose
}
