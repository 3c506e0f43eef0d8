/*
 * Simulates a remote flight lookup service. get checks the URL's endpoint prefix, parses the last
 * path segment as a flight id, and returns a JSON string with that id and a boarding conveyor id.
 * Bad ids are turned into an error JSON, while a wrong endpoint or the forced communication-error
 * id reaches the caller as IOException. Valid requests sleep 200 ms to mimic network latency, and
 * one Random instance is shared by the helpers.
 */
package be.kdg.se3.proxy;

import java.io.IOException;
import java.util.List;
import java.util.Random;

import javax.json.Json;
import javax.json.JsonObjectBuilder;

public class FlightServiceProxy {

    private Random random;

    public FlightServiceProxy() {
        random = new Random();
    }

    private class InvalidIdException extends Exception {
        public InvalidIdException(String message) {
            super(message);
        }
    }

    private void simulateLatency(int milliSeconds) {
        try {
            Thread.sleep(milliSeconds);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller can still see it; the sleep may end early.
            Thread.currentThread().interrupt();
        }
    }

    public String get(String url) throws IOException {
        try {
            // Only InvalidIdException is caught and turned into JSON; IOException propagates to
            // the caller.
            return callWithExceptions(url);
        } catch (InvalidIdException e) {
            return buildErrorJsonResponse("Unknown flighid", e);
        }
    }

    private String buildErrorJsonResponse(String error, Exception e) {

        JsonObjectBuilder builder = Json.createObjectBuilder()
                .add("error", error)
                .add("description", e.getMessage());

        // Produces for example {"error":"Unknown flighid","description":"Wrong flight id format (<
        // 1000000)"}.
        return builder.build().toString();

    }


    private String callWithExceptions(String url) throws IOException, InvalidIdException {
        String out = null;

        // Any other prefix fails here before the id is parsed.
        if (url.startsWith("www.proxy-services.example/flightservice")) {
            out = handleFlightRequest(url);
        } else {
            throw new IOException("Invalid service endpoint (not found)");
        }

        return out;
    }

    private String handleFlightRequest(String url) throws IOException, InvalidIdException {
        String out = null;
        // Takes the text after the last '/', so ".../flightservice/1234567" yields "1234567".
        String idStr = url.substring(url.lastIndexOf('/') + 1);

        int id = 0;
        try {
            id = Integer.parseInt(idStr);
        } catch (NumberFormatException e) {
            throw new InvalidIdException("Unable to convert flight id to an integer");
        }

        //Some special ID's for testing purposes
        if (id == 3333333) {
            // These test ids are checked before the range check because both fall inside the valid
            // range.
            throw new IOException("ID 3333333 forced a communication error for testing purposes");
        } else if (id == 2222222) {
            throw new InvalidIdException("ID 2222222 forced an unknown flighid response for testing purposes");
        }

        //Normal behaviour
        if (id < 1000000) {
            // Valid ids have exactly seven digits, 1000000 to 9999999 inclusive.
            throw new InvalidIdException("Wrong flight id format (< 1000000)");
        } else if (id > 9999999) {
            throw new InvalidIdException("Wrong flight id format (> 9999999)");
        } else {
            simulateLatency(200);
            out = buildJsonResponse(id);
        }
        return out;
    }

    private String buildJsonResponse(int id) {

        //Some special ID's for testing purposes
        int boardingConveyorID = 0;

        // The fixed conveyors 41 and 42 lie below the random range 43..79, so a random pick never
        // repeats them.
        if (id == 1111111) {
            boardingConveyorID = 41;
        } else if (id == 1111112) {
            boardingConveyorID = 42;
        } else {
            boardingConveyorID = getRandomIntBetweenInclusive(43, 79);
        }

        return generateJson(id, boardingConveyorID);

    }

    private String generateJson(int flightId, int boardingConveyorID) {

        JsonObjectBuilder builder = Json.createObjectBuilder();
        builder.add("flightID", flightId);
        builder.add("boardingConveyorID", boardingConveyorID);
        // For example {"flightID":1111111,"boardingConveyorID":41}.
        return builder.build().toString();

    }

    private int getRandomIntBetweenInclusive(int min, int max) {
        // nextInt(bound) returns 0..bound-1; for 43..79 the bound is 37, so the result is 0..36
        // plus 43.
        return random.nextInt((max - min) + 1) + min;
    }

    private boolean getRandomBoolean() {
        int i = getRandomIntBetweenInclusive(0, 1);
        if (i == 1) {
            return true;
        } else {
            return false;
        }
    }

    private Object getRandomFromListAndRemove(List l) {
        // An empty list makes nextInt throw because the bound must be positive; the chosen element
        // is removed from the caller's list.
        int i = random.nextInt(l.size());
        Object result = l.get(i);
        l.remove(i);
        return result;
    }

}
