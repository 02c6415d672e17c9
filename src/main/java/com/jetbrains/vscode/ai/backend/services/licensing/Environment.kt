/*
 * Holds one service environment's title, its account XML and AI platform endpoints, and an
 * optional mapping endpoint. It is serializable so that it can be read from environment.json.
 */
package com.jetbrains.vscode.ai.backend.services.licensing

import kotlinx.serialization.Serializable

/**
 * Provides service endpoints for AIA.
 */
@Serializable
class Environment(
  val title: String,
  val jbaXml: String,
  val aiEndpoint: String,
  val mappingEndpoint: String? = null,
) {
  /**
   * Prints only the title, so a logged environment shows as Environment(Production) rather than
   * its endpoints.
   */
  override fun toString(): String {
    return "${Environment::class.simpleName}($title)"
  }

  companion object {
    val PROD = Environment(
      "Production",
      "https://www.vendor.example/config/Account.xml",
      "https://www.vendor.example/config/AIPlatform.json",
      "https://www.vendor.example/config/ResourceMapping.json",
    )

    /**
     * Has no mapping endpoint, so staging fetches no URL mappings.
     */
    val STGN = Environment(
      "Staging",
      "https://accounts-staging.vendor.example/testservices/Account.xml",
      "https://config.staging.vendor.example/config/AIPlatform.json",
      null,
    )
  }
}
