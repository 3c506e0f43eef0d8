/*
 * Checks PenaltyServiceProxy, which answers a plate's count of past penalties and a settings
 * object with three factors, all as JSON text. A fixed plate has an exact count, and an unlisted
 * plate has one in a range. Settings calls fail on some calls and answer on others. Plate errors
 * return the same error bodies as the license plate service, and the ERR plates and another
 * resource throw IOException.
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

public class PenaltyServiceProxyTest {

	private PenaltyServiceProxy proxy = new PenaltyServiceProxy();

	private JsonObject get(String path) throws IOException {
		return Json.createReader(new StringReader(proxy.get("www.penaltyservice.example/penalty/" + path))).readObject();
	}

	/**
	 * Inclusive on both ends.
	 */
	private static boolean between(int value, int min, int max) {
		return value >= min && value <= max;
	}

	@Test
	public void platesAnswerTheirPastPenalties() throws IOException {
		JsonObject penalty = get("1-ABC-123");
		assertEquals("1-ABC-123", penalty.getString("plateId"));
		assertEquals(5, penalty.getInt("amountOfPastPenalties"));
		// An unlisted plate gets a past-penalty count from 0 to 20.
		assertTrue(between(get("9-XYZ-999").getInt("amountOfPastPenalties"), 0, 20));
	}

	@Test
	public void settingsAnswerTheFactorsAndSometimesThrow() {
		boolean thrown = false;
		JsonObject settings = null;
		// Calls settings until one call has thrown and one has answered, at most 300 times;
		// settings keeps the latest successful answer, whose factors are then checked.
		for (int call = 0; call < 300 && !(thrown && settings != null); call++) {
			try {
				settings = get("settings");
			} catch (IOException e) {
				thrown = true;
			}
		}
		assertTrue(thrown);
		// Each factor has its own range: speed 3 to 5, emission 50 to 60, history 5 to 10.
		assertTrue(between(settings.getInt("speedFactor"), 3, 5));
		assertTrue(between(settings.getInt("emissionFactor"), 50, 60));
		assertTrue(between(settings.getInt("historyFactor"), 5, 10));
	}

	@Test
	public void clientErrorsAnswerAnErrorBody() throws IOException {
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
		assertThrows(IOException.class, () -> proxy.get("www.penaltyservice.example/fine/1-ABC-123"));
	}

	@Test
	public void secondErrorPlateSometimesThrowsAndSometimesAnswers() {
		boolean thrown = false;
		boolean answered = false;
		// Stops once both outcomes have been seen, giving up to 60 calls to show this plate fails
		// only on some of them.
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
