/*
 * Checks FlightServiceProxy, which maps a seven-digit flight id to its boarding conveyor as JSON
 * text. Two ids have fixed conveyors, and any other valid id gets one within a range. Ids that are
 * non-numeric, not seven digits long, or marked unknown return an error body. One id and another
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
import javax.json.JsonObject;

import org.junit.Test;

public class FlightServiceProxyTest {

    private FlightServiceProxy proxy = new FlightServiceProxy();

    private JsonObject get(String id) throws IOException {
        return Json.createReader(new StringReader(proxy.get("www.proxy-services.example/flightservice/" + id))).readObject();
    }

    @Test
    public void flightsAnswerTheirBoardingConveyor() throws IOException {
        JsonObject flight = get("1111111");
        assertEquals(1111111, flight.getInt("flightID"));
        assertEquals(41, flight.getInt("boardingConveyorID"));
        assertEquals(42, get("1111112").getInt("boardingConveyorID"));
        // An id without a fixed entry gets a conveyor between 43 and 79, so only that range is
        // checked.
        int conveyor = get("1234567").getInt("boardingConveyorID");
        assertTrue(conveyor >= 43 && conveyor <= 79);
    }

    @Test
    public void clientErrorsAnswerAnErrorBody() throws IOException {
        // 999999 and 10000000 sit just outside seven digits, covering both length bounds; 2222222
        // has the right length but is rejected as well.
        for (String id : new String[] { "abc", "999999", "10000000", "2222222" }) {
            JsonObject answer = get(id);
            assertEquals(id, "Unknown flighid", answer.getString("error"));
            assertFalse(answer.getString("description").isEmpty());
        }
    }

    @Test
    public void communicationErrorsAreThrown() {
        assertThrows(IOException.class, () -> get("3333333"));
        assertThrows(IOException.class, () -> proxy.get("www.proxy-services.example/gateservice/1111111"));
    }
}
