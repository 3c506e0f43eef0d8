/*
 * Checks CameraServiceProxy against the camera scenario. Each test builds a camera URL from an id,
 * has the proxy answer it as a JSON string, and parses that string with javax.json. Fixed ids are
 * compared field by field. Malformed or out-of-range ids must come back as a JSON error body. One
 * id and a foreign resource path must throw IOException instead.
 */
package be.kdg.se3.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.StringReader;

import javax.json.Json;
import javax.json.JsonObject;

import org.junit.Test;

public class CameraServiceProxyTest {

	private CameraServiceProxy proxy = new CameraServiceProxy();

	/**
	 * Prefixes the id with the camera base path, so tests pass only the last path segment; an
	 * answer that is not a JSON object makes readObject fail.
	 */
	private JsonObject get(String id) throws IOException {
		return Json.createReader(new StringReader(proxy.get("www.services4se3.com/camera/" + id))).readObject();
	}

	@Test
	public void fixedCamerasAnswerTheScenario() throws IOException {
		JsonObject camera = get("1");
		assertEquals(1, camera.getInt("cameraId"));
		int lat = camera.getJsonObject("location").getInt("lat");
		int lng = camera.getJsonObject("location").getInt("long");
		assertTrue(lat >= -90 && lat <= 90 && lng >= -180 && lng <= 180);
		JsonObject segment = camera.getJsonObject("segment");
		assertEquals(2, segment.getInt("connectedCameraId"));
		assertEquals(2000, segment.getInt("distance"));
		assertEquals(30, segment.getInt("speedLimit"));
		// Camera 1 has a segment but no euroNorm key, and camera 4 below is the reverse, so the
		// absence of either key is part of what is checked.
		assertFalse(camera.containsKey("euroNorm"));

		camera = get("4");
		assertFalse(camera.containsKey("segment"));
		assertEquals(3, camera.getInt("euroNorm"));
	}

	@Test
	public void clientErrorsAnswerAnErrorBody() throws IOException {
		// A non-numeric id is invalid, while 0 and 102 are numeric but unknown.
		String[][] cases = { { "abc", "InvalidCameraId" }, { "0", "UnknownCameraId" }, { "102", "UnknownCameraId" } };
		for (String[] c : cases) {
			JsonObject answer = get(c[0]);
			assertEquals(c[0], c[1], answer.getString("error"));
			assertFalse(answer.getString("description").isEmpty());
		}
	}

	@Test
	public void communicationErrorsAreThrown() {
		assertThrows(IOException.class, () -> get("101"));
		assertThrows(IOException.class, () -> proxy.get("www.services4se3.com/radar/1"));
	}
}
