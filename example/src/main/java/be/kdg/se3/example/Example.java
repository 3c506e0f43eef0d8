package be.kdg.se3.example;

import java.io.IOException;

import be.kdg.se3.proxy.ConveyorServiceProxy;
import be.kdg.se3.proxy.FlightServiceProxy;
import be.kdg.se3.proxy.IncidentServiceProxy;
import be.kdg.se3.proxy.ShipServiceProxy;
import be.kdg.se3.services.CameraServiceProxy;
import be.kdg.se3.services.LicensePlateServiceProxy;
import be.kdg.se3.services.PenaltyServiceProxy;
import be.kdg.se3.services.orderpicking.LocationServiceProxy;
import be.kdg.se3.traject.ServiceProxy;

/**
 * Asks each proxy once for a fixed id of the standard scenario and prints the answers, then shows
 * a JSON error answer and a caught IOException.
 */
public class Example {

	public static void main(String[] args) throws IOException {
		ServiceProxy traject = new ServiceProxy();
		ConveyorServiceProxy conveyors = new ConveyorServiceProxy();
		IncidentServiceProxy incidents = new IncidentServiceProxy();
		PenaltyServiceProxy penalties = new PenaltyServiceProxy();

		System.out.println(new CameraServiceProxy().get("www.services4se3.com/camera/1"));
		System.out.println(traject.get("www.services4se3.com/traject/camera/3"));
		System.out.println(traject.get("www.services4se3.com/traject/carType/PORSCHE-CAYENNE-30S"));
		System.out.println(conveyors.get("www.proxyhost.example/conveyorservice/21"));
		System.out.println(conveyors.get("www.proxyhost.example/conveyorservice/route/12-41"));
		System.out.println(new FlightServiceProxy().get("www.proxy-services.example/flightservice/1111111"));
		System.out.println(incidents.get("www.services.example/incidentservice/simulate/1111111"));
		System.out.println(incidents.get("www.services.example/incidentservice/status/1111111"));
		System.out.println(new ShipServiceProxy().get("www.ship-provider.example/shipservice/1111111"));
		System.out.println(new LicensePlateServiceProxy().get("www.services.example/license-plate/1-ABC-123"));
		System.out.println(penalties.get("www.penaltyservice.example/penalty/1-ABC-123"));
		try {
			// About one settings call in nine fails with an IOException.
			System.out.println(penalties.get("www.penaltyservice.example/penalty/settings"));
		} catch (IOException e) {
			System.out.println("settings: " + e.getMessage());
		}
		System.out.println(new LocationServiceProxy().get("www.orderservices.example/locationservice/1234567"));

		// A client error comes back as a JSON error body ...
		System.out.println(conveyors.get("www.proxyhost.example/conveyorservice/route/41-12"));
		// ... and a communication error is thrown.
		try {
			traject.get("www.services4se3.com/traject/carType/FORCE_ERROR");
		} catch (IOException e) {
			System.out.println("IOException: " + e.getMessage());
		}
	}
}
