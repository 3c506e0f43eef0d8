/*
 * Checks ShipServiceProxy, which answers a ship id with JSON text holding the IMO id, a passenger
 * count, a cargo list and a dangerous-cargo flag. Fixed ids pin the flag. An unlisted id gets
 * random cargo, and its flag must agree with what is aboard. Bad ids return an error body, and one
 * id or another service throws IOException. Keys are read with the exact spelling used here.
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

public class ShipServiceProxyTest {

	private ShipServiceProxy proxy = new ShipServiceProxy();

	private JsonObject get(String id) throws IOException {
		return Json.createReader(new StringReader(proxy.get("www.ship-provider.example/shipservice/" + id))).readObject();
	}

	@Test
	public void fixedShipsAnswerTheirDangerousCargo() throws IOException {
		JsonObject ship = get("1111111");
		assertEquals("IMO1111111", ship.getString("IMO"));
		// Only the flag is fixed for this ship, while the passenger count, cargo size and first
		// cargo amount are checked by range.
		assertTrue(ship.getBoolean("dangereousCargo"));
		int passengers = ship.getInt("numberOfPassangers");
		assertTrue(passengers >= 5 && passengers <= 500);
		JsonArray cargo = ship.getJsonArray("cargo");
		assertTrue(cargo.size() >= 1 && cargo.size() <= 5);
		int amount = cargo.getJsonObject(0).getInt("amount");
		assertTrue(amount >= 1 && amount <= 100000);
		assertFalse(get("1111112").getBoolean("dangereousCargo"));
	}

	@Test
	public void otherShipsAreDangerousWithOilOrChemicalsAboard() throws IOException {
		// Each call on the unlisted id can give different cargo, so three rounds check that the
		// flag is true exactly when Oil or Chemicals is aboard.
		for (int call = 0; call < 3; call++) {
			JsonObject ship = get("1234567");
			String cargo = ship.getJsonArray("cargo").toString();
			// Searches the serialized array for the quoted names rather than walking each cargo
			// entry.
			boolean dangerous = cargo.contains("\"Oil\"") || cargo.contains("\"Chemicals\"");
			assertEquals(cargo, dangerous, ship.getBoolean("dangereousCargo"));
		}
	}

	@Test
	public void clientErrorsAnswerAnErrorBody() throws IOException {
		for (String id : new String[] { "abc", "999999", "10000000", "2222222" }) {
			JsonObject answer = get(id);
			assertEquals(id, "Unknown shipid", answer.getString("error"));
			assertFalse(answer.getString("description").isEmpty());
		}
	}

	@Test
	public void communicationErrorsAreThrown() {
		assertThrows(IOException.class, () -> get("3333333"));
		assertThrows(IOException.class, () -> proxy.get("www.ship-provider.example/crewservice/1111111"));
	}
}
