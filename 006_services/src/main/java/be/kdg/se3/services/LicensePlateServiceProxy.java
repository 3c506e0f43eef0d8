/*
 * Simulates a license-plate lookup: it takes a URL, treats its last path segment as the plate, and
 * answers with a JSON string. get hands the URL to callWithExceptions, which checks the endpoint
 * prefix and then calls handleRequest to validate the plate. Bad or unknown plates raise private
 * checked exceptions, which get turns into error JSON. A wrong endpoint or a forced failure raises
 * an IOException that reaches the caller. A successful lookup waits 200 ms and returns the plate,
 * a national number picked from a fixed list, and a euro number, with all randomness drawn from
 * one shared Random.
 */
package be.kdg.se3.services;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.json.Json;
import javax.json.JsonObjectBuilder;

//This class mocks the external service
public class LicensePlateServiceProxy {
	private Random random = new Random();
	private List<String> nationalNumbers; //National numbers handed out at random

	public LicensePlateServiceProxy() {
		this.nationalNumbers = new ArrayList<>();
		this.nationalNumbers.add("68.02.23-382.07");
		this.nationalNumbers.add("75.03.13-342.06");
		this.nationalNumbers.add("88.12.22-732.07");
		this.nationalNumbers.add("56.11.01-332.09");
		this.nationalNumbers.add("99.02.12-182.03");
		this.nationalNumbers.add("03.09.23-322.24");
		this.nationalNumbers.add("34.04.17-362.01");
		this.nationalNumbers.add("98.03.14-389.07");
		this.nationalNumbers.add("77.01.09-182.17");
		this.nationalNumbers.add("44.07.28-882.07");
	}

	/**
	 * A bad or unknown plate comes back as JSON such as
	 * {"error":"InvalidPlateId","description":"Should be 9 chars"} rather than as an exception, so
	 * only IOException escapes.
	 */
	public String get(String url) throws IOException {
		try {
			return callWithExceptions(url);
		} catch(InvalidPlateException e) {
			return buildErrorJsonResponse("InvalidPlateId", e);
		} catch(UnknownPlateException e) {
			return buildErrorJsonResponse("UnknownPlateId", e);
		}
	}

	private String buildErrorJsonResponse(String errorName, Exception e) {
		JsonObjectBuilder builder = Json.createObjectBuilder()
				.add("error", errorName)
				.add("description", e.getMessage());

		return builder.build().toString();
	}

	private String callWithExceptions(String url) throws IOException, InvalidPlateException, UnknownPlateException {
		String out = null;
		if (url.startsWith("www.services.example/license-plate")) {
			out = handleRequest(url);
		} else {
			throw new IOException("Invalid service endpoint (not found)");
		}
		return out;
	}

	private String handleRequest(String url) throws IOException, InvalidPlateException, UnknownPlateException {
		// If the URL has no slash, lastIndexOf returns -1 and the whole URL is taken as the plate.
		String plate = url.substring(url.lastIndexOf('/') + 1);

		//Validating 
		// The length check runs first; every special plate below is exactly 9 chars, so it passes.
		if (plate.length() != 9) {
			throw new InvalidPlateException("Should be 9 chars");
		}
		if (plate.equals("1-UNK-123")) {
			throw new UnknownPlateException("Forced by 1-UNK-123");
		}

		//Simulating error
		if (plate.equals("1-ERR-123")) {
			throw new IOException("Forced by 1-ERR-123");
		}
		// This fails on roughly half of calls, depending on the shared Random.
		if (plate.equals("2-ERR-123")) {
			if (getRandomIntBetweenInclusive(0, 1) == 0) {
				throw new IOException("Forced by 2-ERR-123");
			}
		}
		//Latency
		simulateLatency(200);

		return buildPlateJsonResponse(plate);
	}

	private String buildPlateJsonResponse(String plate) {
		if (plate.equals("1-ABC-123"))
			return generatePlateJson(plate, 1);
		if (plate.equals("2-ABC-123"))
			return generatePlateJson(plate, 2);
		if (plate.equals("3-ABC-123"))
			return generatePlateJson(plate, 3);
		if (plate.equals("4-ABC-123"))
			return generatePlateJson(plate, 4);
		// Passing 0 tells generatePlateJson to pick a random euro number from 1 to 4.
		return generatePlateJson(plate, 0);
	}

	private String generatePlateJson(String plate, int euroNumber) {
		JsonObjectBuilder builder = Json.createObjectBuilder()
				.add("plateId", plate);

		builder.add("nationalNumber", this.getRandomNationalNumber());

		if (euroNumber != 0) {
			builder.add("euroNumber", euroNumber);
		} else {
			builder.add("euroNumber", getRandomEuroNumber());
		}
		return builder.build().toString();
	}

	private String getRandomNationalNumber() {
		return this.nationalNumbers.get(this.getRandomIntBetweenInclusive(0, this.nationalNumbers.size() - 1));
	}

	private int getRandomEuroNumber() {
		return this.getRandomIntBetweenInclusive(1, 4);
	}

	private int getRandomIntBetweenInclusive(int min, int max) {
		// For example, min 1 and max 4 give nextInt(4), which returns 0 to 3; adding min shifts
		// that to 1 to 4.
		return this.random.nextInt((max - min) + 1) + min;
	}

	private void simulateLatency(int milliSeconds) {
		try {
			Thread.sleep(milliSeconds);
		} catch (InterruptedException e) {
			// This restores the interrupt flag so callers further up can still see the
			// interruption; the response is then returned without the full delay.
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * This is an inner class, thrown and caught only within this class.
	 */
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
}
