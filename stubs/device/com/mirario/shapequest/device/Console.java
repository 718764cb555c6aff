package com.mirario.shapequest.device;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (mvn -q test-compile exec:java): plays the game on the device stand-in,
 * standing in for the person holding the phone. It prints the start-up and each screen as text,
 * then takes commands from standard input until it ends or says quit.
 */
@RunWith(RobolectricTestRunner.class)
public class Console {

	private static final String HELP = "commands: tap <text> | tap <x> <y> | drag <x1> <y1> <x2> <y2> | back"
		+ " | wait <seconds> | restart | quit";

	public static void main(String[] args) throws Exception {
		if (!Object.class.getModule().isOpen("java.io", Console.class.getModule())) {
			// exec:java runs in Maven's own JVM, without surefire's argLine: run in a JVM that has it
			StringBuilder path = new StringBuilder(System.getProperty("java.class.path"));
			if (Console.class.getClassLoader() instanceof URLClassLoader) {
				for (URL url : ((URLClassLoader) Console.class.getClassLoader()).getURLs())
					path.append(File.pathSeparator).append(new File(url.toURI()));
			}
			System.exit(new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"--add-opens", "java.base/java.io=ALL-UNNAMED", "-Drobolectric.usePreinstrumentedJars=false",
				"-cp", path.toString(), Console.class.getName()).inheritIO().start().waitFor());
		}
		Result result = new JUnitCore().run(Console.class);
		for (Failure failure : result.getFailures())
			System.err.println(failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void session() throws Exception {
		BlockingQueue<String> lines = new LinkedBlockingQueue<>();
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
				for (String line; (line = in.readLine()) != null;)
					lines.add(line);
			} catch (Exception e) {
				// ends like the end of input
			}
			lines.add("quit");
		}, "stdin");
		reader.setDaemon(true);
		reader.start();

		Device device = new Device(System.out);
		System.out.println("device: 480 x 800 screen. Each widget: kind \"text or image region\" @x,y (its centre),"
			+ " in screen pixels from the top-left corner, y down; a row of images: images y=Y: region@x ...");
		System.out.println(HELP);
		device.launch();
		System.out.print(device.screenText());
		while (true) {
			String line = lines.poll();
			if (line == null) {
				device.run(20);
				continue;
			}
			String[] word = line.trim().split("\\s+");
			if (word[0].isEmpty())
				continue;
			System.out.println("> " + line.trim());
			try {
				switch (word[0]) {
				case "quit":
					return;
				case "tap":
					if (word.length == 3 && word[1].matches("[0-9.]+") && word[2].matches("[0-9.]+")) {
						device.tap(Float.parseFloat(word[1]), Float.parseFloat(word[2]));
					} else if (!device.tap(line.trim().substring(3).trim())) {
						System.out.println("not on screen: " + line.trim().substring(3).trim());
						continue;
					}
					break;
				case "drag":
					device.drag(Float.parseFloat(word[1]), Float.parseFloat(word[2]), Float.parseFloat(word[3]),
						Float.parseFloat(word[4]));
					break;
				case "back":
					device.back();
					break;
				case "wait":
					device.run((long) (Float.parseFloat(word[1]) * 1000));
					break;
				case "restart":
					device.restart();
					break;
				default:
					System.out.println(HELP);
					continue;
				}
			} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
				System.out.println(HELP);
				continue;
			}
			System.out.print(device.screenText());
		}
	}
}
