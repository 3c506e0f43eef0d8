/*
 * Checks the trajectory ServiceProxy, which answers both camera and car type paths under one base
 * URL as JSON text. The helper joins that base URL with a path such as camera/3 or carType/X and
 * parses the answer, so every test reads a JsonObject. Fixed cameras and car types have exact
 * values, and an unlisted car type gets an emission level within a range. Malformed input yields
 * an error body, while certain ids or an unknown resource throw IOException.
 */
package be.kdg.se3.traject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.StringReader;

import javax.json.Json;
import javax.json.JsonObject;

import org.junit.Test;

public class ServiceProxyTest {

	private ServiceProxy proxy = new ServiceProxy();

	private JsonObject get(String path) throws IOException {
		return Json.createReader(new StringReader(proxy.get("www.services4se3.com/traject/" + path))).readObject();
	}

	@Test
	public void fixedCameraAnswersTheScenario() throws IOException {
		JsonObject camera = get("camera/3");
		assertEquals(3, camera.getInt("cameraId"));
		JsonObject segment = camera.getJsonObject("segment");
		assertEquals(4, segment.getInt("connectedCameraId"));
		assertEquals(4000, segment.getInt("distance"));
		assertEquals(70, segment.getInt("speedLimit"));
		// Besides its segment, a camera here also carries a maxEmissionLevel.
		assertEquals(50, camera.getInt("maxEmissionLevel"));
	}

	@Test
	public void carTypesAnswerTheirEmissionLevel() throws IOException {
		assertEquals(95, get("carType/PORSCHE-CAYENNE-30S").getInt("emissionLevel"));
		JsonObject carType = get("carType/TOYOTA-PRIUS-18VVT");
		assertEquals("TOYOTA-PRIUS-18VVT", carType.getString("carTypeId"));
		assertEquals(125, carType.getInt("emissionLevel"));
		// OTHER is not one of the listed car types, so only the 30 to 100 range of its level is
		// checked.
		int level = get("carType/OTHER").getInt("emissionLevel");
		assertTrue(level >= 30 && level <= 100);
	}

	@Test
	public void clientErrorsAnswerAnErrorBody() throws IOException {
		// The non-numeric, zero and too-high camera ids all share one error text. The empty, the
		// 33-character and the marked car types share another.
		String[][] cases = { { "camera/abc", "Invalid cameraId" }, { "camera/0", "Invalid cameraId" },
				{ "camera/102", "Invalid cameraId" }, { "carType/", "Invalid carType" },
				{ "carType/ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567", "Invalid carType" },
				{ "carType/FORCE_UNKNOWN", "Invalid carType" } };
		for (String[] c : cases) {
			JsonObject answer = get(c[0]);
			assertEquals(c[0], c[1], answer.getString("error"));
			assertFalse(answer.getString("description").isEmpty());
		}
	}

	@Test
	public void communicationErrorsAreThrown() {
		assertThrows(IOException.class, () -> get("camera/101"));
		assertThrows(IOException.class, () -> get("carType/FORCE_ERROR"));
		// The driver resource is not served at all, so it fails like a communication error rather
		// than with an error body.
		assertThrows(IOException.class, () -> get("driver/1"));
	}
}
