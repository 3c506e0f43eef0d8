package be.kdg.se3.proxy;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Random;

import javax.json.Json;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;

public class ShipServiceProxy {
   private Random random = new Random();

   //Answer a ship request given as a URL in String form with a JSon response
   public String get(String url) throws IOException {
      try {
         return callWithExceptions(url);
      } catch (InvalidIdException e) {
         //Correctly format already know business domain problems in the system standard format - JSon
         return buildErrorJsonResponse("Unknown shipid", e);
      }
   }

   private String buildErrorJsonResponse(String error, Exception e) {
      JsonObjectBuilder builder = Json.createObjectBuilder()
         .add("error", error)
         .add("description", e.getMessage());
      return builder.build().toString();
   }

   /**
    * Throw all exceptions to the client code (ShipService Proxy)
    */
   private String callWithExceptions(String url) throws IOException, InvalidIdException {
      String out = null;
      if (url.startsWith("www.ship-provider.example/shipservice"))
         out = handleShipRequest(url);
      else {
         throw new IOException("Invalid service endpoint (not found)");
      }
      return out;

   }

   private String handleShipRequest(String url) throws IOException, InvalidIdException {
      // The id is the text after the last '/'. A URL ending in '/' gives an empty string, which
      // fails parsing and becomes InvalidIdException.
      String idStr = url.substring(url.lastIndexOf('/') + 1);
      int id = 0;
      try {
         id = Integer.parseInt(idStr);
      } catch (NumberFormatException e) {
         //Any unknown exception that is thrown from a 3rd party service can be hidden under a common generic exception known by the Proxy API
         throw new InvalidIdException("Unable to convert ship id to a integer");
      }

      // The test ids are checked before the range checks. Both already lie inside the valid range,
      // so the order only matters if that range changes.
      if (id == 3333333) //Manually generate communication failure when asking for this ID
         throw new IOException("ID 3333333 forced a communication error for testing purposes");
      if (id == 2222222) //Manually generate unknown business domaine error when asking for this ID
         //Correctly format already know business domain problems in the system standard format - JSon
         throw new InvalidIdException("ID 2222222 forced an unknown shipid response for testing purposes");
      // Valid ids are exactly seven digits, 1000000 to 9999999. Negative ids also fail here.
      if (id < 1000000)
         //Correctly format already know business domain problems in the system standard format - JSon
         throw new InvalidIdException("Wrong shipid format (< 1000000)");
      if (id > 9999999)
         //Correctly format already know business domain problems in the system standard format - JSon
         throw new InvalidIdException("Wrong shipid format (> 9999999)");

      simulateLatency(200);
      return buildJsonResponse(id); //Return directly in JSon
   }

   private String buildJsonResponse(int id) {
      List<String> cargoTypeslist = new ArrayList<String>();
      cargoTypeslist.add("Electronics");
      cargoTypeslist.add("Oil");
      cargoTypeslist.add("Coals");
      cargoTypeslist.add("Food");
      cargoTypeslist.add("Chemicals");
      Collection<Cargo> cargoList = new ArrayList<Cargo>();
      // Between 1 and 5 cargo entries. Each pick removes its type from the list, so types never
      // repeat and the list never runs empty inside the loop.
      int numCargo = getRandomIntBetweenInclusive(1, cargoTypeslist.size());
      boolean dancargo = false;
      for (int i = 0; i < numCargo; ++i) {
         Cargo cargo = new Cargo();
         cargo.amount = getRandomIntBetweenInclusive(1, 100000);
         cargo.type = (String)getRandomFromListAndRemove(cargoTypeslist);
         if(cargo.type.equals("Oil")) {
            dancargo = true;
         }
         if(cargo.type.equals("Chemicals")) {
            dancargo = true;
         }
         cargoList.add(cargo);
      }
      int numPas = getRandomIntBetweenInclusive(5, 500);
      // These fixed ids override the flag computed from the cargo types, so this must stay after
      // the loop. 1111111 is always dangerous and 1111112 never is.
      if(id == 1111111) {
         dancargo = true;
      }
      if(id == 1111112) {
      	dancargo = false;
      }
      return generateJson(id, dancargo, numPas, cargoList);
   }

   private String generateJson(int shipId, boolean dangereousCargo, int numberOfPassangers,
									Collection<Cargo> cargo) {
		JsonObjectBuilder builder = Json.createObjectBuilder()
				.add("IMO", "IMO"+String.valueOf(shipId));
		builder.add("dangereousCargo", dangereousCargo);
		builder.add("numberOfPassangers", numberOfPassangers);

		JsonArrayBuilder arrayBuilder = Json.createArrayBuilder();
		for (Cargo n : cargo) {
			JsonObject cargoElement = Json.createObjectBuilder()
					.add("type", n.type)
					.add("amount", n.amount).build();
			arrayBuilder.add(cargoElement);
		}
		builder.add("cargo", arrayBuilder.build());

		return builder.build().toString();
   }

	private int getRandomIntBetweenInclusive(int min, int max) {
		// For min=1 and max=5, nextInt(5) gives 0..4, and adding 1 gives 1..5.
		return  random.nextInt(max - min + 1) + min;
	}

	private boolean getRandomBoolean() {
		int i = getRandomIntBetweenInclusive(0, 1);
		if (i == 1)
			return true;
		else
			return false;
	}

	private Object getRandomFromListAndRemove(List list) {
		int i = random.nextInt(list.size());
		Object result = list.get(i);
		list.remove(i);
		return result;
	}

	private class Cargo {
		private String type;
		private int amount;
	}

	private class InvalidIdException extends Exception {
      public InvalidIdException(String message) {
         super(message);
      }
   }

	private void simulateLatency(int milliSeconds) {
		try {
			Thread.sleep(milliSeconds);
		}
		catch (InterruptedException ie){
			Thread.currentThread().interrupt();
		}
	}
}
