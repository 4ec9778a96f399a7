package com.fenvenor.tokoplus;

import com.fenvenor.tokoplus.home.HomeActivity;

import java.util.List;

import marketserver.MarketServer;

import org.junit.Test;

// The README's start: the server replacement with its starting data on the shipped port, then the app as the
// phone's launcher starts it; prints what the home screen shows.
public class Launcher extends AppTestBase {

	@Override
	public void startServer() throws Exception {
		// The fixed port stands in for the random one the tests use.
		server = MarketServer.start(8888, "stubs/server/data.txt");
	}

	@Test
	public void start() {
		phoneInIndonesia();
		HomeActivity home = launch();
		List<String> names = texts(home, R.id.listItNm);
		List<String> prices = texts(home, R.id.listItPrice);
		System.out.println("TokoPlus home screen:");
		// Names and prices are read from the same rows, so their indexes match.
		for (int i = 0; i < names.size(); i++) {
			System.out.println("  " + names.get(i) + "  " + prices.get(i));
		}
	}
}
