import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Starts the real MIDlet once per JVM in MicroEmulator's headless host and waits for its screen.
final class Host {
	private static portriss midlet;

	static synchronized portriss midlet() throws InterruptedException {
		if (midlet == null) {
			Headless.main(new String[] {"--usesystemclassloader", "--quiet", "portriss"});
			// Polls at most 200 times 50 ms, about ten seconds, until the MIDlet has a current
			// screen.
			for (int i = 0; i < 200 && (midlet == null || midlet.display == null || midlet.display.getCurrent() == null); i++) {
				Thread.sleep(50);
				midlet = (portriss) MIDletBridge.getCurrentMIDlet();
			}
		}
		// Lets the host's event thread finish the screen's queued events and the paints they ask
		// for, since a paint shares Draw's static scratch state with the tests.
		for (int i = 0; i < 2; i++) {
			CountDownLatch done = new CountDownLatch(1);
			midlet.display.callSerially(done::countDown);
			// The wait's result is ignored, so a stalled event thread costs five seconds rather
			// than a hang.
			done.await(5, TimeUnit.SECONDS);
		}
		return midlet;
	}

	// The RGB colour of one pixel, without alpha.
	static int rgb(Image image, int x, int y) {
		int[] pixel = new int[1];
		image.getRGB(pixel, 0, 1, x, y, 1, 1);
		return pixel[0] & 0xFFFFFF;
	}
}
