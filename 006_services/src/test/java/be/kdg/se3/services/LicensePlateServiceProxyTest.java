/*
 * Checks LicensePlateServiceProxy, which answers a plate id with JSON text holding the plate, a
 * euro number and a formatted national number. Plates starting with 1 to 4 carry that digit as
 * their euro number, and another plate gets one in that range. Short or unknown plates return an
 * error body. The ERR plates and another resource throw IOException, one of them only on some
 * calls.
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

public class LicensePlateServiceProxyTest {

	private LicensePlateServiceProxy proxy = new LicensePlateServiceProxy();

	private JsonObject get(String plate) throws IOException {
		return Json.createReader(new StringReader(proxy.get("www.services.example/license-plate/" + plate))).readObject();
	}

	@Test
	public void platesAnswerTheirEuroNumber() throws IOException {
		for (int euroNumber = 1; euroNumber <= 4; euroNumber++) {
			JsonObject plate = get(euroNumber + "-ABC-123");
			assertEquals(euroNumber + "-ABC-123", plate.getString("plateId"));
			assertEquals(euroNumber, plate.getInt("euroNumber"));
			// The national number must have the shape 12.34.56-789.01: three two-digit groups, a
			// three-digit group and a final two-digit group.
			assertTrue(plate.getString("nationalNumber").matches("\\d\\d\\.\\d\\d\\.\\d\\d-\\d{3}\\.\\d\\d"));
		}
		int euroNumber = get("9-XYZ-999").getInt("euroNumber");
		assertTrue(euroNumber >= 1 && euroNumber <= 4);
	}

	@Test
	public void clientErrorsAnswerAnErrorBody() throws IOException {
		// A plate with too few trailing digits is invalid, while a well-formed plate with UNK is
		// unknown.
		String[][] cases = { { "1-ABC-12", "InvalidPlateId" }, { "1-UNK-123", "UnknownPlateId" } };
		for (String[] c : cases) {
			JsonObject answer = get(c[0]);
			assertEquals(c[0], c[1], answer.getString("error"));
			assertFalse(answer.getString("description").isEmpty());
		}
	}

	@Test
	public void communicationErrorsAreThrown() {
		assertThrows(IOException.class, () -> get("1-ERR-123"));
		assertThrows(IOException.class, () -> proxy.get("www.services.example/car/1-ABC-123"));
	}

	@Test
	public void secondErrorPlateSometimesThrowsAndSometimesAnswers() {
		boolean thrown = false;
		boolean answered = false;
		// Stops as soon as both an exception and a correct answer have been seen, with up to 60
		// calls to observe that this plate fails only on some of them.
		for (int call = 0; call < 60 && !(thrown && answered); call++) {
			try {
				answered |= get("2-ERR-123").getString("plateId").equals("2-ERR-123");
			} catch (IOException e) {
				thrown = true;
			}
		}
		assertTrue(thrown && answered);
	}
}
