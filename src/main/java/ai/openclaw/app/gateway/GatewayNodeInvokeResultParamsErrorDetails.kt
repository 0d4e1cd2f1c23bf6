/*
 * Serializable error details with no defaults, so decoding needs both capabilities and state;
 * state stays as raw, untyped JSON.
 */
package ai.openclaw.app.gateway

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class GatewayNodeInvokeResultParamsErrorDetails(
    val capabilities: List<String>,
    val state: JsonElement,
)
