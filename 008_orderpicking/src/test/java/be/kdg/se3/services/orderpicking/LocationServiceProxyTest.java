/*
 * Checks LocationServiceProxy, which answers a seven-digit product id with JSON text naming its
 * storage room, hallway and rack. For a valid product only the ranges of these fields are fixed.
 * Non-numeric or wrongly sized ids and one marked id return an error body. Another marked id and
 * another service throw IOException.
 */
package be.kdg.se3.services.orderpicking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.StringReader;

import javax.json.Json;
import javax.json.JsonObject;

import org.junit.Test;

public class LocationServiceProxyTest {

    private LocationServiceProxy proxy = new LocationServiceProxy();

    private JsonObject get(String id) throws IOException {
        return Json.createReader(new StringReader(proxy.get("www.orderservices.example/locationservice/" + id))).readObject();
    }

    @Test
    public void productAnswersItsLocation() throws IOException {
        JsonObject location = get("1234567");
        assertEquals(1234567, location.getInt("productID"));
        // The storage room must be a single letter A, B or C; hallway must be 1 to 3 and rack 1 to
        // 20.
        assertTrue(location.getString("storageRoom").matches("[ABC]"));
        int hallway = location.getInt("hallway");
        int rack = location.getInt("rack");
        assertTrue(hallway >= 1 && hallway <= 3 && rack >= 1 && rack <= 20);
    }

    @Test
    public void clientErrorsAnswerAnErrorBody() throws IOException {
        // 999999 and 10000000 fall just outside seven digits, and 1111111 is well-formed but still
        // rejected with the same error.
        for (String id : new String[] { "abc", "999999", "10000000", "1111111" }) {
            JsonObject answer = get(id);
            assertEquals(id, "Unknown productID", answer.getString("error"));
            assertFalse(answer.getString("description").isEmpty());
        }
    }

    @Test
    public void communicationErrorsAreThrown() {
        assertThrows(IOException.class, () -> get("2222222"));
        assertThrows(IOException.class, () -> proxy.get("www.orderservices.example/stockservice/1234567"));
    }
}
