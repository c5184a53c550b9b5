import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Starts the real MIDlet once per JVM in MicroEmulator's headless host and waits for its screen.
final class Host {
	private static portriss midlet;

	static synchronized portriss midlet() throws InterruptedException {
		if (midlet == null) {
			Headless.main(new String[] {"--usesystemclassloader", "--quiet", "portriss"});
			for (int i = 0; i < 200 && (midlet == null || midlet.display == null || midlet.display.getCurrent() == null); i++) {
				Thread.sleep(50);
				midlet = (portriss) MIDletBridge.getCurrentMIDlet();
			}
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
