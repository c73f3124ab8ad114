package com.alvador.ro;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start: launches the app as Android does and prints the game URL that the engine was given
 * and what the SDK init answered. With the argument "server-down" the stand-in NB platform server
 * is not started, and the init's failure shows.
 */
public class AppStart extends AppCase {
	public static void main(String[] args) {
		// Only an exact first argument of "server-down" sets the property to true.
		System.setProperty("app.serverDown", String.valueOf(args.length > 0 && args[0].equals("server-down")));
		Result result = JUnitCore.runClasses(AppStart.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		// Robolectric leaves its main looper thread running.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		if (!Boolean.getBoolean("app.serverDown")) {
			server();
		}
		launch();
		// "onResult:10" is a prefix of longer codes such as 101, so this waits for success and
		// failure alike.
		await(() -> logs("PoolSdkHelper").contains("onResult:10"));
		// Takes the text after "option gameUrl=" up to the end of that log line. This throws if
		// the engine never logged it.
		System.out.println("gameUrl: " + logs("GameEngine").split("option gameUrl=")[1].split("\n")[0]);
		System.out.println("SDK init: " + logs("PoolSdkHelper").trim());
	}
}
