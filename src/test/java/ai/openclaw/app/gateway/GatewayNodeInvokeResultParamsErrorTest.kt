/*
 * Checks that GatewayNodeInvokeResultParamsError survives a JSON round trip through
 * kotlinx.serialization, that every field may be absent, and that a details object missing either
 * state or capabilities fails to decode.
 */
package ai.openclaw.app.gateway

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json

class GatewayNodeInvokeResultParamsErrorTest {
  private val json =
    """{"code":"UNAVAILABLE","message":"node offline","details":{"capabilities":["camera"],"state":{"online":false}}}"""

  @Test
  fun decodesAndEncodesError() {
    val error = Json.decodeFromString<GatewayNodeInvokeResultParamsError>(json)
    assertEquals("UNAVAILABLE", error.code)
    assertEquals("node offline", error.message)
    assertEquals(listOf("camera"), error.details?.capabilities)
    assertEquals(Json.parseToJsonElement("""{"online":false}"""), error.details?.state)
    // Encoding must rebuild the input string exactly, so field order and compact formatting both
    // matter here.
    assertEquals(json, Json.encodeToString(error))
  }

  @Test
  fun emptyObjectDecodesToNulls() {
    assertEquals(
      GatewayNodeInvokeResultParamsError(null, null, null),
      Json.decodeFromString<GatewayNodeInvokeResultParamsError>("{}"),
    )
  }

  @Test
  fun detailsWithoutStateOrCapabilitiesAreRefused() {
    // Each case supplies only one of the two details fields.
    for (details in listOf("""{"capabilities":[]}""", """{"state":{}}""")) {
      assertFailsWith<SerializationException> {
        Json.decodeFromString<GatewayNodeInvokeResultParamsError>("""{"details":$details}""")
      }
    }
  }
}
