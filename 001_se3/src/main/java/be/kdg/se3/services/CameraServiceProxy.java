package be.kdg.se3.services;

import java.io.IOException;
import java.util.Random;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;

/**
 * A proxy that simulates a web service ( www.services4se3.com/camera/) without
 * really using the Web.
 */
public class CameraServiceProxy {

	private Random random = new Random();

	/**
	 * Works offline (without actually using the Web). Instead, it constructs
	 * appropriate responses and returns them. Errors are also fabricated.
	 * 
	 * This will simulate some latency (duration it takes before the response is
	 * received) so make sure to call this method from a separate thread. For
	 * random cameras there is a 2/3 chance that there is a segment object.
	 * Speedlimit is 30, 50 or 70.
	 * 
	 * For random cameras there is a 4/5 chance that an "euroNorm" attribute
	 * (emission level) is present.
	 * 
	 * An InvalidCameraId error is returned if the id is not a number, an
	 * UnknownCameraId error is returned if the camera id is < 1 or > 100.
	 * 
	 * Camera id 101 makes this method throw an IOException.
	 * 
	 * Client code will be able to distuingish between valid and invalid
	 * responses by examining the JSON response. Invalid responses contain a JSON
	 * object literal with an "error" attribute and a "description" attribute.
	 * 
	 * Usage example:
	 * 
	 * CameraServiceProxy proxy = new CameraServiceProxy(); String json =
	 * proxy.get("www.services4se3.com/camera/1");
	 * 
	 * @param url
	 *            The requested url
	 * @return a JSON response object literal (this object literal will either
	 *         contain camera data, or error data)
	 * @throws IOException
	 */
	public String get(String url) throws IOException {
		// Only client errors become JSON. An IOException from an unknown endpoint or camera 101
		// propagates to the caller.
		try {
			return callWithExceptions(url);
		} catch (InvalidCameraException e) {
			return buildErrorJsonResponse("InvalidCameraId", e);
		} catch (UnknownCameraException e) {
			return buildErrorJsonResponse("UnknownCameraId", e);
		}
	}
	
	/**
	 * Create a JSON representation of an error
	 * @param errorName the name of the error
	 * @param e the exception containing the error description
	 * @return a JSON representation of the error
	 */
	private String buildErrorJsonResponse(String errorName, Exception e) {
		// Every exception thrown in this class carries a literal message, so "description" is
		// never given null.
		JsonObjectBuilder builder = Json.createObjectBuilder()
				.add("error", errorName)
				.add("description", e.getMessage());
		return builder.build().toString();
	}

	@SuppressWarnings("serial")
	private class InvalidCameraException extends Exception {
		public InvalidCameraException(String message) {
			super(message);
		}
	}

	@SuppressWarnings("serial")
	private class UnknownCameraException extends Exception {
		public UnknownCameraException(String message) {
			super(message);
		}
	}
	
	/**
	 * This method is similar as the get method but reports client errors as
	 * exceptions
	 * 
	 * @param url
	 *            The requested url
	 * @return a JSON response object literal containing camera data
	 * @throws IOException
	 * @throws UnknownCameraException
	 * @throws InvalidCameraException
	 */
	private String callWithExceptions(String url) throws IOException,
			InvalidCameraException, UnknownCameraException {
		String out = null;
		// A null url fails here with NullPointerException. This is a prefix test, so any url that
		// begins with this text is accepted.
		if (url.startsWith("www.services4se3.com/camera")) {
			out = handleRequest(url);
		} else {
			throw new IOException("Invalid service endpoint (not found)");
		}
		return out;
	}

	private String handleRequest(String url) throws IOException,
			InvalidCameraException, UnknownCameraException {
		// The id is the text after the last '/'. A trailing slash gives an empty string and the
		// bare endpoint gives "camera"; both fail parsing and become InvalidCameraId. A signed
		// value such as "-5" parses here and is rejected later as unknown.
		String idStr = url.substring(url.lastIndexOf('/') + 1);
		int id = 0;
		try {
			id = Integer.parseInt(idStr);
		} catch (NumberFormatException e) {
			throw new InvalidCameraException("Unable to convert id to an int");
		}
		
		// Checked before the delay, so the forced IOException arrives at once and get never turns
		// it into JSON.
		if(id == 101){
			throw new IOException("Camera ID 101 forced a communication error for testing purposes");
		}

		// simulate some latency
		simulateLatency(200);

		// only 100 cameras ok
		if (id < 1)
			throw new UnknownCameraException("Unknown camera id (< 1)");
		// The range checks come after the delay, so unknown ids still cost the simulated latency.
		if (id > 100)
			throw new UnknownCameraException("Unknown camera id (> 100)");

		return buildCameraJsonResponse(id);
	}

	private String buildCameraJsonResponse(int cameraId) {
		// 2 in 3 chance that this camera has a segment
		boolean addSegment = false;
		boolean addEmission = false;

		// These draws happen for every id, including the fixed cameras 1 to 5, where their results
		// are thrown away.
		if (random.nextInt(3) != 0) {
			addSegment = true;
		}
		if (random.nextInt(5) != 0) {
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
			return generateCameraJson(true, true, cameraId, 4, 4000, 70, 2);
		// camera 4 is just like 5 but with a different emission level
		if (cameraId == 4)
			return generateCameraJson(false, true, cameraId, 0, 0, 0, 3);
		// camera 5 is like camera 2
		if (cameraId == 5)
			return generateCameraJson(false, true, cameraId, 0, 0, 0, 2);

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
			int minEmissionLevel) {

		// Latitude and longitude are redrawn on every call, even for the fixed cameras 1 to 5, so
		// only their other fields stay the same between calls.
		JsonObject location = Json
				.createObjectBuilder()
				.add("lat", getRandomIntBetweenInclusive(-90, 90))
				.add("long", getRandomIntBetweenInclusive(-180, 180)).build();

		// Always built, but only attached when addSegment is set. For random cameras,
		// connectedCameraId can equal cameraId itself.
		JsonObject segment = Json.createObjectBuilder()
				.add("connectedCameraId", connectedCameraId)
				.add("distance", distance).add("speedLimit", speedLimit).build();

		JsonObjectBuilder builder = Json.createObjectBuilder()
				.add("cameraId", cameraId).add("location", location);

		if (addSegment)
			builder.add("segment", segment);

		if (addEmission) {
			builder.add("euroNorm", minEmissionLevel);
		}

		return builder.build().toString();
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
		// Case 2 falls through to the initial 3, so levels 1, 2 and 3 each come out with chance
		// 1/3.
		int limit = new Random().nextInt(3);
		int out = 3;
		switch (limit) {
		case 0:
			out = 1;
			break;
		case 1:
			out = 2;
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
		// Requires max >= min, otherwise nextInt gets a bound of zero or less and throws
		// IllegalArgumentException. Example: (-90, 90) draws nextInt(181), which gives 0..180,
		// then shifts it to -90..90.
		return random.nextInt(max - min + 1) + min;
	}

	private void simulateLatency(int milliSeconds) {
		try {
			Thread.sleep(milliSeconds);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
