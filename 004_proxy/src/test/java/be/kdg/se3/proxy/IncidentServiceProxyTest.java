/*
 * Checks IncidentServiceProxy, which answers simulate and status queries for a seven-digit ship id
 * as JSON text and echoes the id with an IMO prefix. Simulate gives fixed incident types for known
 * ids and one of three types otherwise. Status follows a pattern that depends on how many calls
 * came before. Both query kinds share the same error body for bad ids, and both throw IOException
 * for one id and for an unknown query kind.
 */
package be.kdg.se3.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.StringReader;
import java.util.Arrays;

import javax.json.Json;
import javax.json.JsonObject;

import org.junit.Test;

public class IncidentServiceProxyTest {

    private IncidentServiceProxy proxy = new IncidentServiceProxy();

    private JsonObject get(String path) throws IOException {
        return Json.createReader(new StringReader(proxy.get("www.services.example/incidentservice/" + path))).readObject();
    }

    @Test
    public void simulationAnswersTheIncidentType() throws IOException {
        JsonObject incident = get("simulate/1111111");
        assertEquals("IMO1111111", incident.getString("IMO"));
        assertEquals("Schade", incident.getString("incidentType"));
        assertEquals("Schade", get("simulate/1111112").getString("incidentType"));
        assertEquals("Man over boord", get("simulate/1111113").getString("incidentType"));
        String type = get("simulate/1234567").getString("incidentType");
        // The asserted type is passed as the message, so a failure shows the unexpected value.
        assertTrue(type, Arrays.asList("Schade", "Man over boord", "Medisch noodgeval").contains(type));
    }

    @Test
    public void statusIsTrueEightTimesThenFalseAndAgain() throws IOException {
        // The expected value depends on how many status calls for this id came before on this
        // proxy: true on calls 1 to 8, false on call 9, and true again on call 10.
        for (int call = 1; call <= 10; call++) {
            JsonObject status = get("status/1111112");
            assertEquals("IMO1111112", status.getString("IMO"));
            assertEquals("call " + call, call != 9, status.getBoolean("incidentStatus"));
        }
    }

    @Test
    public void clientErrorsAnswerAnErrorBody() throws IOException {
        // Each bad id is tried under both prefixes, so the two query kinds must reject ids the
        // same way.
        for (String kind : new String[] { "simulate/", "status/" }) {
            for (String id : new String[] { "abc", "999999", "10000000", "2222222" }) {
                JsonObject answer = get(kind + id);
                assertEquals(kind + id, "Unknown shipid", answer.getString("error"));
                assertFalse(answer.getString("description").isEmpty());
            }
        }
    }

    @Test
    public void communicationErrorsAreThrown() {
        assertThrows(IOException.class, () -> get("simulate/3333333"));
        assertThrows(IOException.class, () -> get("status/3333333"));
        assertThrows(IOException.class, () -> get("history/1111111"));
    }
}
