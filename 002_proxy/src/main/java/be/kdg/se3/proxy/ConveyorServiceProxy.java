/*
 * Simulates a third-party conveyor service that answers URL requests with JSON strings. get passes
 * the URL to callWithExceptions, which picks the route handler or the conveyor handler by URL
 * prefix. Each handler parses the trailing id or id pair, raises forced test errors for certain
 * ids, sleeps 200 ms, and builds the JSON response. The ids 11, 12, 21, 22, 31, 41 and 42 form a
 * fixed network with hard-coded data; other ids get values from the shared Random. Id and route
 * exceptions become error JSON, while IOException reaches the caller.
 */
package be.kdg.se3.proxy;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Random;
import java.util.StringTokenizer;

import javax.json.Json;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;

/**
 * This exemplary Proxy implementation returns simulated responses for the 3rd party conveyor service
 */
public class ConveyorServiceProxy {
    /**
     * Single unseeded source for every random id, length, speed, distance and route count, so
     * responses for unknown ids differ between calls.
     */
    private Random random = new Random();

    /**
     * Do a get request to the (3rd party) service
     *
     * @param url the url to get to the service
     * @return the applicable JSON
     * @throws java.io.IOException if there is a communication error or if the service endpoint was unreachable
     */
    public String get(String url) throws IOException {
        try {
            // Only the two checked service exceptions are turned into error JSON here, so the
            // caller receives a normal string for them; an IOException from an unknown endpoint or
            // a forced id passes through unchanged.
            return callWithExceptions(url);
        } catch (InvalidIdException e) {
            return buildErrorJsonResponse("Unknown id", e);
        } catch (ImpossibleRouteException e) {
            return buildErrorJsonResponse("Impossible route", e);
        }
    }

    /**
     * Produces an object such as {"error":"Unknown id","description":"ID 55 forced an unknown id
     * response for testing purposes"}; both exception types are always built with a message, so
     * the description is present.
     */
    private String buildErrorJsonResponse(String message, Exception e) {
        JsonObjectBuilder builder = Json.createObjectBuilder()
                .add("error", message)
                .add("description", e.getMessage());
        return builder.build().toString();
    }

    private String callWithExceptions(String url) throws IOException, InvalidIdException, ImpossibleRouteException {
        String out = null;

        // The route prefix must be tested first, because a URL such as
        // ".../conveyorservice/route/11-41" also starts with the shorter conveyor prefix;
        // reversing the tests would send it to handleConveyorRequest, which would reject "11-41"
        // as an invalid id.
        if (url.startsWith("www.proxyhost.example/conveyorservice/route")) {
            out = handleRouteRequest(url);
        } else if (url.startsWith("www.proxyhost.example/conveyorservice")) {
            out = handleConveyorRequest(url);
        } else {
            throw new IOException("Invalid service endpoint (not found)");
        }
        return out;
    }

    private String handleConveyorRequest(String url) throws IOException, InvalidIdException {
        String out = null;
        // Everything after the last slash is the id, e.g. ".../conveyorservice/12" gives "12".
        String idStr = url.substring(url.lastIndexOf('/') + 1);
        int id = 0;
        try {
            // Non-numeric text or a value outside the int range raises NumberFormatException,
            // reported to the caller as an "Unknown id" error object.
            id = Integer.parseInt(idStr);
        } catch (NumberFormatException e) {
            throw new InvalidIdException("Unable to convert conveyor id to a integer");
        }
        // special ids that force error responses for testing
        if (id == 55) {
            // Forced-error ids are checked before simulateLatency, so these responses return
            // without the 200 ms delay.
            throw new InvalidIdException("ID 55 forced an unknown id response for testing purposes");
        }
        if (id == 66) {
            throw new IOException("ID 66 forced a communication error for testing purposes");
        }
        // handle specific data
        simulateLatency(200);
        // In the fixed network each connector names a neighbouring conveyor with its direction,
        // length and speed, and each segment joins an incoming neighbour to an outgoing one over a
        // distance; e.g. conveyor 11 takes input from 1 and 2 and sends both to 21.
        if (id == 11) {
            List<Connector> connectors = new ArrayList<Connector>();
            connectors.add(createConnector(21, "outgoing", 4, 2));
            connectors.add(createConnector(1, "incoming", 2, 1));
            connectors.add(createConnector(2, "incoming", 1, 1));
            List<Segment> segments = new ArrayList<Segment>();
            segments.add(createSegment(1, 21, 4));
            segments.add(createSegment(2, 21, 2));
            out = buildConveyorJsonResponse(id, 6, 2, connectors, segments);
        } else if (id == 12) {
            List<Connector> connectors = new ArrayList<Connector>();
            connectors.add(createConnector(21, "outgoing", 10, 5));
            connectors.add(createConnector(22, "outgoing", 4, 2));
            connectors.add(createConnector(3, "incoming", 2, 1));
            List<Segment> segments = new ArrayList<Segment>();
            segments.add(createSegment(3, 21, 4));
            segments.add(createSegment(3, 22, 2));
            out = buildConveyorJsonResponse(id, 6, 2, connectors, segments);
        } else if (id == 21) {
            List<Connector> connectors = new ArrayList<Connector>();
            connectors.add(createConnector(41, "outgoing", 4, 2));
            connectors.add(createConnector(11, "incoming", 4, 2));
            connectors.add(createConnector(12, "incoming", 10, 5));
            List<Segment> segments = new ArrayList<Segment>();
            segments.add(createSegment(12, 41, 8));
            segments.add(createSegment(11, 41, 16));
            out = buildConveyorJsonResponse(id, 20, 4, connectors, segments);
        } else if (id == 22) {
            List<Connector> connectors = new ArrayList<Connector>();
            connectors.add(createConnector(31, "outgoing", 6, 3));
            connectors.add(createConnector(42, "outgoing", 4, 2));
            connectors.add(createConnector(12, "incoming", 4, 2));
            List<Segment> segments = new ArrayList<Segment>();
            segments.add(createSegment(12, 42, 5));
            segments.add(createSegment(12, 31, 10));
            out = buildConveyorJsonResponse(id, 15, 5, connectors, segments);
        } else if (id == 31) {
            List<Connector> connectors = new ArrayList<Connector>();
            connectors.add(createConnector(41, "outgoing", 6, 3));
            connectors.add(createConnector(22, "incoming", 6, 3));
            List<Segment> segments = new ArrayList<Segment>();
            segments.add(createSegment(22, 41, 10));
            out = buildConveyorJsonResponse(id, 15, 5, connectors, segments);
        } else if (id == 41) {
            List<Connector> connectors = new ArrayList<Connector>();
            connectors.add(createConnector(31, "incoming", 6, 3));
            connectors.add(createConnector(21, "incoming", 4, 2));
            List<Segment> segments = new ArrayList<Segment>();
            // Conveyors 41 and 42 only receive input, so they have no outgoing connector and their
            // "segments" array is empty.
            out = buildConveyorJsonResponse(id, 8, 2, connectors, segments);
        } else if (id == 42) {
            List<Connector> connectors = new ArrayList<Connector>();
            connectors.add(createConnector(22, "incoming", 4, 2));
            List<Segment> segments = new ArrayList<Segment>();
            out = buildConveyorJsonResponse(id, 4, 2, connectors, segments);
        } else {
            // handle random data
            Connector connectorOut = new Connector();
            // Random neighbour ids come from 50–99, a range that never overlaps the fixed-network
            // ids.
            connectorOut.connectedConveyorID = getRandomIntBetweenInclusive(50, 99);
            connectorOut.type = "outgoing";
            connectorOut.length = getRandomIntBetweenInclusive(10, 100);
            connectorOut.speed =  getRandomIntBetweenInclusive(1, 10);

            Connector connectorIn = new Connector();
            connectorIn.connectedConveyorID = getRandomIntBetweenInclusive(50, 99);
            connectorIn.type = "incoming";
            connectorIn.length = getRandomIntBetweenInclusive(10, 100);
            connectorIn.speed =  getRandomIntBetweenInclusive(1, 10);

            List<Connector> connectors = new ArrayList<Connector>();
            // The incoming connector is added before the outgoing one, which sets their order in
            // the "connectors" array.
            connectors.add(connectorIn);
            connectors.add(connectorOut);
            List<Segment> segments = new ArrayList<Segment>();
            Segment segment = new Segment();
            // The single segment reuses the two random neighbour ids, so it always links the
            // incoming connector to the outgoing connector listed in the same response.
            segment.inPoint = connectorIn.connectedConveyorID;
            segment.outPoint = connectorOut.connectedConveyorID;
            segment.distance = getRandomIntBetweenInclusive(5, 50);
            segments.add(segment);
            // The conveyor's own length is drawn from 10–100 and its speed from 2–10.
            out = buildConveyorJsonResponse(id, getRandomIntBetweenInclusive(10, 100),
                    getRandomIntBetweenInclusive(2, 10), connectors, segments);
        }
        return out;
    }

    /**
     * The id argument is the neighbouring conveyor's id, not that of the conveyor being described.
     */
    private Connector createConnector(int id, String type, int length, int speed) {
        Connector out = new Connector();
        out.connectedConveyorID = id;
        out.type = type;
        out.length = length;
        out.speed = speed;
        return out;
    }

    /**
     * id1 becomes inPoint (the incoming neighbour) and id2 becomes outPoint (the outgoing
     * neighbour).
     */
    private Segment createSegment(int id1, int id2, int distance) {
        Segment out = new Segment();
        out.inPoint = id1;
        out.outPoint = id2;
        out.distance = distance;
        return out;
    }

    private String handleRouteRequest(String url) throws IOException, InvalidIdException, ImpossibleRouteException {
        // The last path part is expected as "start-end", e.g. ".../route/12-41" gives "12-41".
        String idStr = url.substring(url.lastIndexOf('/') + 1);
        String id1Str = null;
        String id2Str = null;
        int id1 = 0;
        int id2 = 0;
        // special id pairs that force error responses for testing
        if (idStr.equals("55-66")) {
            throw new IOException("ID 55-66 forced a communication error for testing purposes");
        }
        if (idStr.equals("13-43")) {
            throw new InvalidIdException("ID 13-43 forced an unknown id response for testing purposes");
        }
        StringTokenizer tokenizer = new StringTokenizer(idStr, "-");
        // StringTokenizer skips empty tokens, so "12--41" still gives the two ids 12 and 41, while
        // "12-41-42" or "12" is rejected.
        if (tokenizer.countTokens() == 2) {
            id1Str = tokenizer.nextToken();
            id2Str = tokenizer.nextToken();
        } else {
            throw new InvalidIdException("Unable to convert id's to 2 integers");
        }
        try {
            // A failure on either id is reported with the same message, so the error does not say
            // which id was bad.
            id1 = Integer.parseInt(id1Str);
            id2 = Integer.parseInt(id2Str);
        } catch (NumberFormatException e) {
            throw new InvalidIdException("Unable to convert id's to 2 integers");
        }
        // handle specific data where known
        simulateLatency(200);
        return buildRouteJsonResponse(generateRoutes(id1, id2));
    }

    /**
     * Decides in order: equal ids give one two-element route, a higher start than end is
     * impossible, two fixed-network ids use the lookup table, and anything else gets random
     * routes. If only one of the ids is in the fixed set, the random branch is used.
     */
    private List<List<Integer>> generateRoutes(int id1, int id2) throws ImpossibleRouteException {
        List<List<Integer>> out = new ArrayList<List<Integer>>();
        //list of ids to handle routing with
        Collection<Integer> exampleids = new ArrayList<Integer>();
        exampleids.add(11);
        exampleids.add(12);
        exampleids.add(21);
        exampleids.add(22);
        exampleids.add(31);
        exampleids.add(41);
        exampleids.add(42);
        // Applies to any id, known or not; e.g. "41-41" returns a single route "41-41".
        if (id1 == id2) {
            out.add(generateRoute(id1, id1));
            return out;
        }
        // Every fixed-network route runs from a lower id to a higher one, so e.g. "41-11" or
        // "99-60" is answered with an "Impossible route" error.
        if (id1 > id2) {
            throw new ImpossibleRouteException("There is no possible route between these conveyors");
        }
        // Both ids must be in the fixed set to use the table; a known pair without an entry, such
        // as 11-12 or 41-42, falls to the final else and is reported as impossible.
        if (exampleids.contains(id1) && exampleids.contains(id2)) {
            if (id1 == 11 && id2 == 41) {
                out.add(generateRoute(11, 21, 41));
            } else if (id1 == 11 && id2 == 21) {
                out.add(generateRoute(11, 21));
            } else if (id1 == 21 && id2 == 41) {
                out.add(generateRoute(21, 41));
            } else if (id1 == 12 && id2 == 41) {
                // 12 to 41 is the only pair with two routes, one through each of conveyor 12's
                // outgoing neighbours, 21 and 22.
                out.add(generateRoute(12, 21, 41));
                out.add(generateRoute(12, 22, 31, 41));
            } else if (id1 == 12 && id2 == 21) {
                out.add(generateRoute(12, 21));
            } else if (id1 == 12 && id2 == 22) {
                out.add(generateRoute(12, 22));
            } else if (id1 == 12 && id2 == 42) {
                out.add(generateRoute(12, 22, 42));
            } else if (id1 == 22 && id2 == 41) {
                out.add(generateRoute(22, 31, 41));
            } else if (id1 == 22 && id2 == 31) {
                out.add(generateRoute(22, 31));
            } else if (id1 == 22 && id2 == 42) {
                out.add(generateRoute(22, 42));
            } else if (id1 == 31 && id2 == 41) {
                out.add(generateRoute(31, 41));
            } else {
                throw new ImpossibleRouteException("There is no possible route between these conveyors");
            }
        } else {
            // handle random data
            int numRoutes = getRandomIntBetweenInclusive(1, 4);
            for (int i = 0; i < numRoutes; i++) {
                out.add(generateRandomRoute(id1, id2));
            }
        }
        return out;
    }

    /**
     * Builds start, then 1–3 random intermediate ids from 50–99, then end, giving 3 to 5 elements;
     * e.g. start 60 and end 70 might give [60, 83, 70].
     */
    private List<Integer> generateRandomRoute(int startId, int endId) {
        List<Integer> out = new ArrayList<Integer>();
        int numSteps = getRandomIntBetweenInclusive(1, 3);
        out.add(startId);
        for (int i = 0; i < numSteps; i++) {
            out.add(getRandomIntBetweenInclusive(50, 99));
        }
        out.add(endId);
        return out;
    }

    private List<Integer> generateRoute(int id1, int id2) {
        List<Integer> out = new ArrayList<Integer>();
        out.add(id1);
        out.add(id2);
        return out;
    }

    private List<Integer> generateRoute(int id1, int id2, int id3) {
        List<Integer> out = new ArrayList<Integer>();
        out.add(id1);
        out.add(id2);
        out.add(id3);
        return out;
    }

    private List<Integer> generateRoute(int id1, int id2, int id3, int id4) {
        List<Integer> out = new ArrayList<Integer>();
        out.add(id1);
        out.add(id2);
        out.add(id3);
        out.add(id4);
        return out;
    }

    /**
     * Each route is joined with dashes and wrapped as
     * {"routes":[{"route":"12-21-41"},{"route":"12-22-31-41"}]}, keeping the order of the list.
     */
    private String buildRouteJsonResponse(List<List<Integer>> routes) {
        JsonArrayBuilder arrayBuilder = Json.createArrayBuilder();
        for (List<Integer> route : routes) {
            String path = "";
            int i = 0;
            for (Integer conveyorID : route) {
                path += conveyorID;
                i++;
                // i counts the ids written so far, so a dash follows every id except the last;
                // [12, 22, 42] becomes "12-22-42".
                if (i != route.size()) {
                    path += "-";
                }
            }
            JsonObject routeElement = Json.createObjectBuilder().add("route", path).build();
            arrayBuilder.add(routeElement);
        }
        JsonObjectBuilder builder = Json.createObjectBuilder()
                .add("routes", arrayBuilder.build());

        return builder.build().toString();
    }

    /**
     * Output keys are conveyorID, length, speed, connectors and segments, with both arrays in the
     * order of the lists passed in.
     */
    private String buildConveyorJsonResponse(int id, int length, int speed, List<Connector> connectors, List<Segment> segments) {
        JsonObjectBuilder builder = Json.createObjectBuilder();
        builder.add("conveyorID", id);
        builder.add("length", length);
        builder.add("speed", speed);
        JsonArrayBuilder arrayBuilder = Json.createArrayBuilder();
        for (Connector connector : connectors) {
            JsonObject connectorElement = Json.createObjectBuilder()
                    .add("connectedConveyorID", connector.connectedConveyorID)
                    .add("type", connector.type)
                    .add("length", connector.length)
                    .add("speed", connector.speed)
                    .build();
            arrayBuilder.add(connectorElement);
        }
        builder.add("connectors", arrayBuilder.build());
        // A new builder is needed for segments because the connector entries were already consumed
        // by the previous build.
        arrayBuilder = Json.createArrayBuilder();
        for (Segment segment : segments) {
            JsonObject segmentElement = Json.createObjectBuilder()
                    .add("inPoint", segment.inPoint)
                    .add("outPoint", segment.outPoint)
                    .add("distance", segment.distance)
                    .build();
            arrayBuilder.add(segmentElement);
        }
        builder.add("segments", arrayBuilder.build());
        return builder.build().toString();
    }

    private int getRandomIntBetweenInclusive(int min, int max) {
        // nextInt(max - min + 1) yields 0 to max - min, and adding min shifts the result into
        // [min, max]; e.g. (10, 100) calls nextInt(91), giving 0–90, then 10–100.
        return random.nextInt(max - min + 1) + min;
    }

    private boolean getRandomBoolean() {
        // A draw from 0–1 gives true for 1 and false for 0, each equally likely.
        int i = getRandomIntBetweenInclusive(0, 1);
        if (i == 1) {
            return true;
        } else {
            return false;
        }
    }

    private Object getRandomFromListAndRemove(List list) {
        // Picks a uniformly random index, then removes that element from the caller's list, so the
        // list shrinks by one per call; an empty list makes nextInt(0) throw
        // IllegalArgumentException.
        int i = random.nextInt(list.size());
        Object result = list.get(i);
        list.remove(i);
        return result;
    }

    /**
     * Both exception classes are caught in get and converted to error JSON, so they never leave
     * this class.
     */
    private class InvalidIdException extends Exception {
        public InvalidIdException(String message) {
            super(message);
        }
    }

    private class ImpossibleRouteException extends Exception {
        public ImpossibleRouteException(String message) {
            super(message);
        }
    }

    private void simulateLatency(int milliSeconds) {
        try {
            Thread.sleep(milliSeconds);
        } catch (InterruptedException e) {
            // Re-setting the interrupt flag lets code further up the thread still detect the
            // interruption; the request then continues without the full delay.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * The type is either "incoming" or "outgoing". length and speed go into the
     * JSON unchanged.
     */
    private class Connector {
        /**
         * Id of the neighbouring conveyor at the other end of this connector.
         */
        private int connectedConveyorID;
        private String type;
        private int length;
        private int speed;
    }

    /**
     * A path through the conveyor from the incoming neighbour inPoint to the outgoing neighbour
     * outPoint, with distance written to the JSON unchanged.
     */
    private class Segment {
        private int inPoint;
        private int outPoint;
        private int distance;
    }
}
