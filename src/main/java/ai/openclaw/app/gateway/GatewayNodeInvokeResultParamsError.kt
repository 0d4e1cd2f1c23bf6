/*
 * Serializable error payload whose code, message and details all default to null, so fields
 * missing from the JSON decode as null.
 */
package ai.openclaw.app.gateway

import kotlinx.serialization.Serializable

@Serializable
data class GatewayNodeInvokeResultParamsError(
    val code: String? = null,
    val message: String? = null,
    val details: GatewayNodeInvokeResultParamsErrorDetails? = null,
)
