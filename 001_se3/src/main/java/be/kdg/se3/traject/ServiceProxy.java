package be.kdg.se3.traject;

import java.io.IOException;
import java.util.Random;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;

public class ServiceProxy {

	private Random random = new Random();

	/**
	 * This method retrieves information about a camera or a car type. This
	 * will simulate some latency (duration it takes before the response is
	 * received) so make sure to call this method from a separate thread. For
	 * random cameras there is a 4/5 chance that there is a segment object.
	 * Speedlimit is 30, 50 or 70.
	 * 
	 * For random cameras there is a 1/10 chance that a "maxEmissionLevel"
	 * attribute is present.
	 * 
	 * An "Invalid cameraId" error is returned if the camera id is not a number,
	 * < 1 or > 100. An "Invalid carType" error is returned for an empty, too
	 * long or unknown car type.
	 * 
	 * Camera id 101 and car type FORCE_ERROR make this method throw an
	 * IOException.
	 * 
	 * Client code will be able to distuingish between valid and invalid
	 * responses by examining the JSON response. Invalid responses contain a JSON
	 * object literal with an "error" attribute and a "description" attribute.
	 * 
	 * Usage example:
	 * 
	 * ServiceProxy proxy = new ServiceProxy(); String json =
	 * proxy.get("www.services4se3.com/traject/camera/1");
	 * 
	 * @param url
	 * @return a JSON response object literal (this object literal will either
	 *         contain camera or car type data) or a JSON object literal with
	 *         an "error" attribute and a "description" attribute
	 * @throws IOException
	 */
	public String get(String url) throws IOException {
		// An IOException from an unknown endpoint, camera 101 or FORCE_ERROR propagates to the
		// caller. Only client errors become JSON.
		try {
			return callWithExceptions(url);
		} catch (InvalidCameraException e) {
			return buildErrorJsonResponse("Invalid cameraId", e);
		} catch (InvalidCarTypeException e) {
			return buildErrorJsonResponse("Invalid carType", e);
		}
	}

	/**
	 * Create a JSON representation of an error
	 * 
	 * @param errorName
	 *            the name of the error
	 * @param e
	 *            the exception containing the error description
	 * @return a JSON representation of the error
	 */
	private String buildErrorJsonResponse(String errorName, Exception e) {
		// Every exception thrown in this class carries a literal message, so "description" is
		// never null.
		JsonObjectBuilder builder = Json.createObjectBuilder()
				.add("error", errorName).add("description", e.getMessage());
		return builder.build().toString();
	}

	/**
	 * This method is similar as the get method but reports client errors as
	 * exceptions
	 * 
	 * @param url
	 *            The requested url
	 * @return a JSON response object literal containing camera or car type
	 *         data
	 * @throws IOException
	 * @throws InvalidCameraException
	 * @throws InvalidCarTypeException
	 */
	private String callWithExceptions(String url) throws IOException,
			InvalidCameraException, InvalidCarTypeException {
		String out = null;
		// Neither prefix starts with the other, so a url matches at most one branch and the order
		// of these tests does not matter. A null url throws NullPointerException here.
		if (url.startsWith("www.services4se3.com/traject/camera")) {
			out = handleCameraRequest(url);
		} else if (url.startsWith("www.services4se3.com/traject/carType")) {
			out = handleCarTypeRequest(url);
		} else {
			throw new IOException("Invalid service endpoint (not found)");
		}
		return out;
	}

	/**
	 * Handle a camera request. Camera data will be generated using the current
	 * scenario but invalid cameras (Id's outside [1 and 100]) will result in an
	 * InvalidCameraException
	 * 
	 * Camera data will be generated in the following way: {"cameraId":2,
	 * "location":{"lat":5, "long":80},"segment":{"connectedCameraId"
	 * :1,"distance":1000,"speedLimit":50},"maxEmissionLevel":50} A random
	 * camera will have a connected camera with 80% chance and an emission
	 * level with 10% chance
	 * 
	 * @param url
	 *            The request url
	 * @return JSON data containing the camera information
	 * @throws IOException
	 * @throws InvalidCameraException
	 */
	private String handleCameraRequest(String url) throws IOException,
			InvalidCameraException {
		// Same extraction as for car types. An empty or non-numeric tail fails parsing and becomes
		// "Invalid cameraId", the same error name used for out-of-range ids.
		String idStr = url.substring(url.lastIndexOf('/') + 1);
		int id = 0;
		try {
			id = Integer.parseInt(idStr);
		} catch (NumberFormatException e) {
			throw new InvalidCameraException(
					"Unable to convert camera id to a string");
		}

		// Thrown before the delay, so it reaches the caller at once and is never converted to
		// JSON.
		if (id == 101) {
			throw new IOException(
					"Camera ID 101 forced a communication error for testing purposes");
		}

		// simulate some latency
		simulateLatency(200);

		// only 100 cameras ok
		if (id < 1)
			throw new InvalidCameraException("Unknwon camera id (< 1)");
		// The range checks follow the delay, so out-of-range ids still cost the simulated latency.
		if (id > 100)
			throw new InvalidCameraException("Unknown camera id (> 100)");

		return buildCameraJsonResponse(id);
	}

	/**
	 * Handle a car type request. Car type data will be generated using the
	 * following schema: {"carTypeId":"PORSCHE-CAYENNE-30S", "emissionLevel":95}
	 * 
	 * To test errors: empty cartype, cartype length > 32, cartype
	 * FORCE_ERROR (IOException), cartype FORCE_UNKNOWN
	 * 
	 * 2 scenario related cartypes have a fixed emission level
	 * 
	 * Other cartypes: the emission level will be random between 30 and 100
	 * 
	 * @param url
	 *            The request url
	 * @return JSON data containing the car type information
	 * @throws IOException
	 * @throws InvalidCarTypeException
	 */
	private String handleCarTypeRequest(String url) throws IOException,
			InvalidCarTypeException {
		// The car type is the text after the last '/'. A trailing slash yields the empty string
		// and the error "Empty cartype". The bare ".../carType" endpoint yields "carType" itself,
		// which is accepted and gets a random emission level.
		String idStr = url.substring(url.lastIndexOf('/') + 1);

		if (idStr.length() == 0)
			throw new InvalidCarTypeException("Empty cartype");
		if (idStr.length() > 32)
			throw new InvalidCarTypeException("Cartype too long)");
		// Checked before the delay, so the forced IOException is immediate. FORCE_UNKNOWN is
		// checked after the delay and still pays the latency.
		if (idStr.equals("FORCE_ERROR"))
			throw new IOException(
					"Cartype FORCE_ERROR forced a communication error for testing purposes");

		// simulate some latency
		simulateLatency(200);

		if (idStr.equals("FORCE_UNKNOWN"))
			throw new InvalidCarTypeException("Cartype FORCE_UNKNOWN not found");

		if (idStr.equals("PORSCHE-CAYENNE-30S"))
			return buildCarTypeJsonResponse(idStr, 95);
		if (idStr.equals("TOYOTA-PRIUS-18VVT"))
			return buildCarTypeJsonResponse(idStr, 125);

		// Any other type of 1 to 32 characters is accepted. Its level is redrawn on every request,
		// so two calls for the same type can return different levels.
		return buildCarTypeJsonResponse(idStr,
				getRandomIntBetweenInclusive(30, 100));
	}

	private String buildCameraJsonResponse(int cameraId) {
		// 4 in 5 chance that this camera has a segment
		boolean addSegment = false;
		boolean addEmission = false;

		// Drawn for every id. For cameras 1 to 5 the results are ignored.
		if (random.nextInt(5) != 0) {
			addSegment = true;
		}
		if (random.nextInt(10) == 0) {
			addEmission = true;
		}

		// Do not use random values for some cameras to ensure that the program
		// can be tested using the standard scenario

		// camera 1 is standard
		if (cameraId == 1)
			return generateCameraJson(true, false, cameraId, 2, 2000, 30, 0);
		// camera 2 has no connections
		if (cameraId == 2)
			return generateCameraJson(false, false, cameraId, 0, 0, 0, 0);
		// camera 3 is just like 1
		if (cameraId == 3)
			return generateCameraJson(true, true, cameraId, 4, 4000, 70, 50);
		// camera 4 is just like 5 but with a different emission level
		if (cameraId == 4)
			return generateCameraJson(false, true, cameraId, 0, 0, 0, 80);
		// camera 5 is like camera 2
		if (cameraId == 5)
			return generateCameraJson(false, true, cameraId, 0, 0, 0, 50);

		// generate a random JSON response for all other cameras
		return generateCameraJson(addSegment, addEmission, cameraId,
				getRandomIntBetweenInclusive(1, 100),
				getRandomIntBetweenInclusive(400, 5000), getRandomSpeedLimit(),
				getRandomEmissionLevel());
	}

	/***
	 * Generate a JSON string in the following format:
	 * {"cameraId":3,"location":{"lat":8,"long":22},"segment":{"connectedCameraId"
	 * :5,"distance":500,"speedLimit":70}}
	 * 
	 * @param addSegment
	 * @param addEmission
	 * @param cameraId
	 * @param connectedCameraId
	 * @param speedLimit
	 * @return the camera as a JSON string
	 */
	private String generateCameraJson(boolean addSegment, boolean addEmission,
			int cameraId, int connectedCameraId, int distance, int speedLimit,
			int maxEmissionLevel) {

		// The location is random on every call, including for the fixed cameras 1 to 5.
		JsonObject location = Json
				.createObjectBuilder()
				.add("lat", getRandomIntBetweenInclusive(-90, 90))
				.add("long", getRandomIntBetweenInclusive(-180, 180)).build();

		// Always built, but only attached when addSegment is set. For random cameras,
		// connectedCameraId can equal cameraId.
		JsonObject segment = Json.createObjectBuilder()
				.add("connectedCameraId", connectedCameraId)
				.add("distance", distance).add("speedLimit", speedLimit).build();

		JsonObjectBuilder builder = Json.createObjectBuilder()
				.add("cameraId", cameraId).add("location", location);

		if (addSegment)
			builder.add("segment", segment);

		if (addEmission) {
			builder.add("maxEmissionLevel", maxEmissionLevel);
		}

		return builder.build().toString();
	}

	private String buildCarTypeJsonResponse(String carType, int emissionLevel) {
		JsonObject value = Json.createObjectBuilder()
				.add("carTypeId", carType)
				.add("emissionLevel", emissionLevel).build();
		return value.toString();
	}

	private int getRandomSpeedLimit() {
		int limit = new Random().nextInt(3);
		int out = 30;
		switch (limit) {
		case 0:
			out = 30;
			break;
		case 1:
			out = 50;
			break;
		case 2:
			out = 70;
			break;
		}
		return out;
	}

	private int getRandomEmissionLevel() {
		// There are two outcomes, 50 or 80, each with chance 1/2. These are the same two values
		// the fixed cameras 3 to 5 use.
		int limit = new Random().nextInt(2);
		int out = 50;
		switch (limit) {
		case 0:
			out = 50;
			break;
		case 1:
			out = 80;
			break;
		}
		return out;
	}

	/**
	 * Generate a random number >= min, <= max.
	 * 
	 * @param min
	 * @param max
	 * @return a random number between min and max
	 */
	private int getRandomIntBetweenInclusive(int min, int max) {
		// Requires max >= min, otherwise nextInt throws IllegalArgumentException. Example: (30,
		// 100) draws nextInt(71), which gives 0..70, then shifts it to 30..100.
		return random.nextInt(max - min + 1) + min;
	}

	/**
	 * Short simulation of some kind of latency
	 * 
	 * @param milliSeconds
	 *            sleepingtime
	 */
	private void simulateLatency(int milliSeconds) {
		try {
			Thread.sleep(milliSeconds);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	@SuppressWarnings("serial")
	private class InvalidCameraException extends Exception {
		public InvalidCameraException(String message) {
			super(message);
		}
	}

	@SuppressWarnings("serial")
	private class InvalidCarTypeException extends Exception {
		public InvalidCarTypeException(String message) {
			super(message);
		}
	}
}
