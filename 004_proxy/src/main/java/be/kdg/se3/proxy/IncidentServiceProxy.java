/*
 * Simulates a remote incident service in-process, answering URL strings with JSON text. get routes
 * by URL prefix to a simulation handler or a status handler. Each handler parses the last path
 * segment as a ship id, rejects bad ids, waits 200 ms and builds a JSON reply. Invalid ids come
 * back as an error JSON object, while an unknown endpoint or the forced communication-error id
 * surfaces as an IOException. Status replies for three fixed ids depend on per-instance call
 * counters, so results for those ids change with each call on the same object.
 */
package be.kdg.se3.proxy;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.json.Json;
import javax.json.JsonObjectBuilder;

public class IncidentServiceProxy {

    /**
     * Shared generator behind the incident-type pick and the random status.
     */
    private Random random = new Random();
    /**
     * Order matters: buildIncidentJsonResponse picks fixed entries by index 0 and 1 for certain
     * ids.
     */
    List<String> incidentTypeslist = new ArrayList<>();

    /**
     * Call counters for ids 1111111, 1111112 and 1111113, updated only by buildStatusJsonResponse.
     */
    private int id1calls=0;
    private int id2calls=0;
    private int id3calls=0;


    public IncidentServiceProxy(){
        //initialize possible incident types
        incidentTypeslist.add("Schade");
        incidentTypeslist.add("Man over boord");
        incidentTypeslist.add("Medisch noodgeval");
    }

    /**
     * Only InvalidIdException is turned into a JSON reply; an IOException from routing or the
     * forced id 3333333 reaches the caller.
     */
    public String get(String url) throws IOException
    {

        try {
            return callWithExceptions(url);
        } catch(InvalidIdException e) {
            // For example, ".../status/123" yields an object with error "Unknown shipid" and
            // description "Wrong shipid format (< 1000000)".
            return buildErrorJsonResponse("Unknown shipid", e);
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

        // Matching is by prefix only, so any text after the prefix is accepted and left to the id
        // parsing in the handler.
        if(url.startsWith("www.services.example/incidentservice/simulate")) {

            out = handleSimulationRequest(url);

        } else if (url.startsWith("www.services.example/incidentservice/status")) {

            out = handleStatusRequest(url);

        } else {
            throw new IOException("Invalid service endpoint (not found)");
        }

        return out;

    }

    private String handleSimulationRequest(String url) throws IOException, InvalidIdException {

        //parse ship id
        String idStr = url.substring(url.lastIndexOf('/')+1);

        // The id is whatever follows the last '/'. A trailing slash gives an empty string, and
        // digits beyond the int range also fail to parse, so both become InvalidIdException.
        int id = 0;
        try {
            id =  Integer.parseInt(idStr);
        } catch(NumberFormatException e) {
            throw new InvalidIdException("Unable to convert ship id to a integer");
        }

        //forced exceptions for testing

        if (id == 3333333) {
            // The forced-error checks run before the latency, so these replies come back without
            // the 200 ms wait.
            throw new IOException("ID 3333333 forced a communication error for testing purposes");
        }

        if (id == 2222222){
            throw new InvalidIdException("ID 2222222 forced an unknown shipid response for testing purposes");
        }

        // Valid ids are exactly the seven-digit range 1000000 to 9999999; negative numbers also
        // fail here.
        if (id < 1000000) {
            throw new InvalidIdException("Wrong shipid format (< 1000000)");
        }

        if (id > 9999999) {
            throw new InvalidIdException("Wrong shipid format (> 9999999)");
        }

        simulateLatency(200);

        return buildIncidentJsonResponse(id);

    }

    /**
     * Uses the same parsing and checks as handleSimulationRequest and differs only in the reply it
     * builds.
     */
    private String handleStatusRequest(String url) throws IOException, InvalidIdException {

        //parse ship id
        String idStr = url.substring(url.lastIndexOf('/')+1);

        int id = 0;
        try {
            id =  Integer.parseInt(idStr);
        } catch(NumberFormatException e) {
            throw new InvalidIdException("Unable to convert ship id to a integer");
        }

        //forced exceptions for testing

        if (id == 3333333) {
            throw new IOException("ID 3333333 forced a communication error for testing purposes");
        }

        if (id == 2222222){
            throw new InvalidIdException("ID 2222222 forced an unknown shipid response for testing purposes");
        }

        if (id < 1000000) {
            throw new InvalidIdException("Wrong shipid format (< 1000000)");
        }

        if (id > 9999999) {
            throw new InvalidIdException("Wrong shipid format (> 9999999)");
        }

        simulateLatency(200);

        return buildStatusJsonResponse(id);

    }

    private String buildIncidentJsonResponse(int id) {

        // The random pick is made on every call and then replaced for the fixed ids: 1111111 and
        // 1111112 get the first type, and 1111113 gets the second.
        String incidentType = (String)getRandomFromList(incidentTypeslist);

        if(id == 1111111){
            incidentType = incidentTypeslist.get(0);
        }

        if(id == 1111112){
            incidentType = incidentTypeslist.get(0);
        }

        if(id == 1111113){
            incidentType = incidentTypeslist.get(1);
        }

        return generateIncidentJson(id, incidentType);
    }

    private String buildStatusJsonResponse(int id) {

        // Each fixed id's counter starts at 0. Calls one to eight raise it to 8 and return true.
        // The ninth call sees 8, returns false and resets the counter, so false comes on every
        // ninth call.
        boolean status = true;

        if(id == 1111111){
            if(id1calls == 8){
                status = false;
                id1calls = 0;
            }else {
                id1calls++;
            }
        }else if(id == 1111112){
            if(id2calls == 8){
                status = false;
                id2calls = 0;
            }else {
                id2calls++;
            }
        }else if(id == 1111113){
            if(id3calls == 8){
                status = false;
                id3calls = 0;
            }else {
                id3calls++;
            }
        }else {
            // Any other valid id gets true or false with even odds.
            status = getRandomBoolean();
        }

        return generateStatusJson(id, status);
    }


    private String generateIncidentJson(int shipId, String incidentType) {

        // For example, ship id 1234567 becomes the string "IMO1234567".
        JsonObjectBuilder builder = Json.createObjectBuilder()
                .add("IMO", "IMO"+String.valueOf(shipId));

        builder.add("incidentType", incidentType);

        return builder.build().toString();
    }

    private String generateStatusJson(int shipId, boolean status) {

        JsonObjectBuilder builder = Json.createObjectBuilder()
                .add("IMO", "IMO"+String.valueOf(shipId));

            // The status is written as a JSON boolean, not as a string.
            builder.add("incidentStatus", status);

        return builder.build().toString();
    }

    /*
     Generate a random integer between the min (inclusive)  and max (inclusive) values (e.g. min=1 and max = 6 will generate integers 1,2,3,4,5 or 6)
  */
    private int getRandomIntBetweenInclusive(int min, int max) {

        // nextInt(max - min + 1) yields 0 to max - min, and the shift by min makes both ends
        // inclusive. For example, (0, 1) calls nextInt(2).
        return random.nextInt((max - min) + 1) + min;

    }


    /*
        Generate a random boolean value
     */
    private boolean getRandomBoolean() {
        int i = getRandomIntBetweenInclusive(0, 1);

        if (i == 1) {
            return true;
        } else {
            return false;
        }

    }


    /*
        This function picks a random element from a List and returns it. The object will not be removed from the List.
     */
    private Object getRandomFromList(List list) {

        // nextInt rejects a bound of 0, so an empty list throws. The incident list always holds
        // the three entries added in the constructor.
        int i = random.nextInt(list.size());
        Object result = list.get(i);

        return result;

    }


    @SuppressWarnings("unchecked")
    //Picks a random element from a List, removes it from the List and returns it.
    private Object getRandomFromListAndRemove(List list) {

        int i = random.nextInt(list.size());

        Object result = list.get(i);
        list.remove(i);

        return result;

    }

    /*
        private helper class that identifies an invalid shipId
     */
    private class InvalidIdException extends Exception {

        /**
         * The message becomes the "description" field of the error reply built in get.
         */
        public InvalidIdException(String message) {
            super(message);
        }
    }

    /*
           internal helper method to simulate a longer service call
        */
    private void simulateLatency(int milliSeconds) {
        // If the thread is interrupted, the wait ends early and the interrupt flag is set again so
        // callers can still see it.
        try {
            Thread.sleep(milliSeconds);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }

    }


    /* this class is not used */
    private class Cargo{
        private String type;
        private int amount;
    }



}
