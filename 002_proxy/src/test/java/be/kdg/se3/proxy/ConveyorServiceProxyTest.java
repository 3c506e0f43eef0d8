/*
 * Checks ConveyorServiceProxy, which answers conveyor lookups and route queries under one base
 * path as JSON text. One helper parses any answer into a JsonObject. A second helper turns the
 * routes array of a route/from-to query into compact JSON text, so whole arrays can be compared as
 * strings. Conveyor 21 and some routes are fixed, while routes between 50 and 60 are random but
 * bounded. Unknown ids and impossible routes return error bodies, and specific ids or another
 * service throw IOException.
 */
package be.kdg.se3.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.StringReader;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonObject;

import org.junit.Test;

public class ConveyorServiceProxyTest {

    private ConveyorServiceProxy proxy = new ConveyorServiceProxy();

    private JsonObject get(String path) throws IOException {
        return Json.createReader(new StringReader(proxy.get("www.proxyhost.example/conveyorservice/" + path))).readObject();
    }

    /**
     * Comparing the serialized array makes the test depend on element order and on the compact
     * form javax.json writes, for example [{"route":"11-21-41"}].
     */
    private String routes(String fromTo) throws IOException {
        return get("route/" + fromTo).getJsonArray("routes").toString();
    }

    @Test
    public void fixedConveyorAnswersItsConnectorsAndSegments() throws IOException {
        JsonObject conveyor = get("21");
        assertEquals(21, conveyor.getInt("conveyorID"));
        assertEquals(20, conveyor.getInt("length"));
        assertEquals(4, conveyor.getInt("speed"));
        JsonArray connectors = conveyor.getJsonArray("connectors");
        assertEquals(3, connectors.size());
        // Index 0 is expected to be the outgoing connector to 41, so the order of connectors in
        // the answer matters.
        JsonObject outgoing = connectors.getJsonObject(0);
        assertEquals(41, outgoing.getInt("connectedConveyorID"));
        assertEquals("outgoing", outgoing.getString("type"));
        assertEquals(4, outgoing.getInt("length"));
        assertEquals(2, outgoing.getInt("speed"));
        // The second segment runs from in point 11 to out point 41 over a distance of 16.
        JsonObject segment = conveyor.getJsonArray("segments").getJsonObject(1);
        assertEquals(11, segment.getInt("inPoint"));
        assertEquals(41, segment.getInt("outPoint"));
        assertEquals(16, segment.getInt("distance"));
    }

    @Test
    public void fixedRoutesFollowTheNetwork() throws IOException {
        assertEquals("[{\"route\":\"12-21-41\"},{\"route\":\"12-22-31-41\"}]", routes("12-41"));
        assertEquals("[{\"route\":\"11-21-41\"}]", routes("11-41"));
        // A route whose start and end are equal yields a single route naming that conveyor twice
        // rather than an error.
        assertEquals("[{\"route\":\"12-12\"}]", routes("12-12"));
    }

    @Test
    public void randomRoutesRunFromStartToEnd() throws IOException {
        JsonArray routes = get("route/50-60").getJsonArray("routes");
        assertTrue(routes.size() >= 1 && routes.size() <= 4);
        for (int i = 0; i < routes.size(); i++) {
            String route = routes.getJsonObject(i).getString("route");
            // The pattern allows one to three hops between the ends: 50-51-52-53-60 matches, but a
            // route with four stops between 50 and 60 does not.
            assertTrue(route, route.matches("50(-\\d+){1,3}-60"));
        }
    }

    @Test
    public void clientErrorsAnswerAnErrorBody() throws IOException {
        // Malformed, unknown or one-sided ids all give Unknown id. Known ids with no path between
        // them, including the reversed 60-50, give Impossible route.
        String[][] cases = { { "abc", "Unknown id" }, { "55", "Unknown id" }, { "route/13-43", "Unknown id" },
                { "route/12", "Unknown id" }, { "route/a-b", "Unknown id" },
                { "route/60-50", "Impossible route" }, { "route/11-22", "Impossible route" } };
        for (String[] c : cases) {
            JsonObject answer = get(c[0]);
            assertEquals(c[0], c[1], answer.getString("error"));
            assertFalse(answer.getString("description").isEmpty());
        }
    }

    @Test
    public void communicationErrorsAreThrown() {
        assertThrows(IOException.class, () -> get("66"));
        assertThrows(IOException.class, () -> get("route/55-66"));
        // A different service name under the same host throws rather than answering.
        assertThrows(IOException.class, () -> proxy.get("www.proxyhost.example/beltservice/21"));
    }
}
