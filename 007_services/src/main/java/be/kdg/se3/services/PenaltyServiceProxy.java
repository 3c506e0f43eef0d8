/*
 * Simulates a remote penalty service in-process. get routes a URL by prefix to a settings handler
 * or a plate handler, and each returns a JSON object serialized to a String. Plate validation
 * failures are thrown as private checked exceptions, which get turns into JSON with "error" and
 * "description" keys. IOExceptions reach the caller, and some of them are forced at random. Both
 * handlers sleep about 200 ms, and one shared Random drives the failures and the generated values.
 */
package be.kdg.se3.services;

import java.io.IOException;
import java.util.Random;

import javax.json.Json;
import javax.json.JsonObjectBuilder;

/**
 * This class offers access to the PenaltyService
 */
public class PenaltyServiceProxy {
	private Random random = new Random();

	/**
	 * Performs a get at the specified <code>url</code> to retrieve a JsonObject as String.
	 */
	public String get(String url) throws IOException {

		// Only the two plate exceptions become JSON answers; an IOException from an unknown
		// endpoint or a forced failure propagates.
		try {
			return callWithExceptions(url);
		} catch (InvalidPlateException e) {
			return buildErrorJsonResponse("InvalidPlateId", e);
		} catch (UnknownPlateException e) {
			return buildErrorJsonResponse("UnknownPlateId", e);
		}
	}

	private String buildErrorJsonResponse(
		String errorMessage, Exception ex) {
		JsonObjectBuilder errorObject =
			Json.createObjectBuilder().add("error", errorMessage)
				.add("description", ex.getMessage());
		return errorObject.build().toString();
	}

	private String callWithExceptions(String url) throws IOException,
		UnknownPlateException,
		InvalidPlateException {

		String out = null;
		// The settings prefix must be tested first, since it also matches the general penalty
		// prefix and would otherwise be parsed as a plate.
		if (url.startsWith("www.penaltyservice.example/penalty/settings")) {
			out = handleSettingsRequest(url);
		} else if (url.startsWith("www.penaltyservice.example/penalty/")) {
			out = handlePlateRequest(url);
		} else {
			throw new IOException(
				"Invalid service endpoint (not found)");
		}

		return out;
	}

	private String handleSettingsRequest(String url) throws IOException {
		// nextInt(9) yields 0..8, so the forced failure below happens on roughly one call in nine.
		int i = random.nextInt(9);

		if (i == 1) throw new IOException(
			"Proxy forced a communication error for testing purposes");
		simulateLatency(200);

		JsonObjectBuilder settingsObject = Json.createObjectBuilder()

			.add("speedFactor", getRandomIntBetweenInclusive(3, 5))
			.add("emissionFactor", getRandomIntBetweenInclusive(50, 60))
			.add("historyFactor", getRandomIntBetweenInclusive(5, 10));
		return settingsObject.build().toString();
	}

	private String handlePlateRequest(String url) throws IOException,
		InvalidPlateException,
		UnknownPlateException {

		// Takes everything after the last slash, so a URL ending in "/1-ABC-123" gives the
		// 9-character plate "1-ABC-123"; a trailing slash gives an empty, invalid plate.
		String plate = url.substring(url.lastIndexOf('/') + 1);

		if (plate.length() != 9) {
			throw new InvalidPlateException("Should be 9 chars");
		}
		if (plate.equals("1-UNK-123")) {
			throw new UnknownPlateException("Forced by 1-UNK-123");
		}
		if (plate.equals("1-ERR-123")) {
			throw new IOException("Forced by 1-ERR-123");
		}
		if (plate.equals("2-ERR-123")) {
			// Fails on about half of the calls and otherwise continues like any valid plate.
			if (getRandomIntBetweenInclusive(0, 1) == 0) {
				throw new IOException("Forced by 2-ERR-123");
			}
		}

		simulateLatency(200);

		return buildPlateJsonResponse(plate);
	}

	private String buildPlateJsonResponse(String plate) {
		// This plate always gets 5 past penalties; other valid plates get 0..20 at random.
		if (plate.equals("1-ABC-123")) {
			return generatePlateJson(plate, 5);
		}
		return generatePlateJson(plate,
			getRandomIntBetweenInclusive(0, 20));
	}

	private String generatePlateJson(String plate, int amount) {
		JsonObjectBuilder plateObject =
			Json.createObjectBuilder().add("plateId", plate);

		plateObject.add("amountOfPastPenalties", amount);
		return plateObject.build().toString();
	}

	private int getRandomEuroNumber() {
		return getRandomIntBetweenInclusive(1, 4);
	}

	private class InvalidPlateException extends Exception {

		public InvalidPlateException(String message) {
			super(message);
		}
	}

	private class UnknownPlateException extends Exception {

		public UnknownPlateException(String message) {
			super(message);
		}
	}

	private int getRandomIntBetweenInclusive(int min, int max) {
		// Example: min 3, max 5 gives nextInt(3), which is 0..2, shifted to 3..5.
		return random.nextInt(max - min + 1) + min;
	}

	private void simulateLatency(int milliSeconds) {
		try {
			Thread.sleep(milliSeconds);
		} catch (InterruptedException ex) {
			// Restores the interrupt flag so callers still see it; the reply is then returned
			// without the full delay.
			Thread.currentThread().interrupt();
		}
	}
}
