/*
 * Simulates a remote location lookup for a product. get checks that the URL has the expected
 * prefix, reads the text after the last '/' as a product id, and returns JSON with a random
 * storage room, hallway and rack after a 200 ms pause. An invalid id comes back as a JSON object
 * with "error" and "description" fields, while a wrong endpoint or id 2222222 reaches the caller
 * as an IOException.
 */
package be.kdg.se3.services.orderpicking;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.json.Json;
import javax.json.JsonObjectBuilder;

public class LocationServiceProxy {
    private Random random = new Random();

    /**
     * Only InvalidIdException is turned into JSON here; IOException passes through unchanged.
     */
    public String get(String url) throws IOException {
        try {
            return callWithExceptions(url);
        } catch (InvalidIdException e) {
            return buildErrorJsonResponse("Unknown productID", e);
        }
    }

    private String buildErrorJsonResponse(String error, Exception e) {
        JsonObjectBuilder builder = Json.createObjectBuilder()
                .add("error", error)
                .add("description", e.getMessage());

        return builder.build().toString();
    }

    private String callWithExceptions(String url) throws IOException, InvalidIdException {
        String out = null;
        if (url.startsWith("www.orderservices.example/locationservice")){
            out = handleLocationRequest(url);
        } else {
            throw new IOException("Invalid service endpoint (not found)");
        }
        return out;
    }

    private String handleLocationRequest(String url) throws IOException, InvalidIdException {
        // For ".../locationservice/1234567" this yields "1234567"; the prefix check guarantees at
        // least one '/'.
        String idStr = url.substring(url.lastIndexOf('/')+1);
        int id=0;

        try {
            id = Integer.parseInt(idStr);
        } catch (NumberFormatException e) {
            throw new InvalidIdException("Unable to convert productID to a integer");
        }

        // The two test ids lie inside the valid range, so they must be checked before a response
        // is built.
        if (id==1111111) {
            throw new InvalidIdException("ID 1111111 forced an unknown productID response for testing purposes");
        }
        if (id==2222222) {
            throw new IOException("ID 2222222 forced a communication error for testing purposes");
        }

        // Together with the next check, this accepts only seven-digit ids (1000000 to 9999999); a
        // parsed negative number fails here.
        if (id< 1000000) {
            throw new InvalidIdException("Wrong productID format (< 1000000)");
        }
        if (id> 9999999) {
            throw new InvalidIdException("Wrong productID format (> 9999999)");
        }

        simulateLatency(200);
        return buildJsonResponse(id);
    }

    private String buildJsonResponse(int id) {
        List<String> storageRoomList = new ArrayList<>();
        storageRoomList.add("A");
        storageRoomList.add("B");
        storageRoomList.add("C");

        JsonObjectBuilder builder = Json.createObjectBuilder()
                .add("productID", id);

        builder.add("storageRoom", (String) getRandomFromList(storageRoomList));
        builder.add("hallway", getRandomIntBetweenInclusive(1,3));
        builder.add("rack", getRandomIntBetweenInclusive(1,20));

        return builder.build().toString();
    }

    private int getRandomIntBetweenInclusive(int min, int max) {
        // With min 1 and max 3, nextInt(3) gives 0 to 2, and adding min gives 1 to 3.
        return random.nextInt((max - min) + 1) + min;
    }

    private Object getRandomFromList(List list) {
        // An empty list would make nextInt(0) throw; the only caller passes three entries.
        int index = random.nextInt(list.size());
        return list.get(index);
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
            // Restores the interrupt flag so callers can still see it; the pause just ends early.
            Thread.currentThread().interrupt();
        }
    }
}
