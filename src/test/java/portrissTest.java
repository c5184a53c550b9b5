/*
 * Checks the MIDlet that Host started: its screen is on display, with 32-pixel-wide art and
 * first-run progress. It then paints into an offscreen image to check the frame and the art.
 * Finally, a second startApp must show the same screen again.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class portrissTest {
	@Test
	public void startShowsTheScreenWithArtAndFirstRunProgress() throws Exception {
		portriss midlet = Host.midlet();
		GameScreen screen = midlet.gameScreen;
		assertSame(screen, midlet.display.getCurrent());
		assertEquals(32, screen.art.getWidth());
		assertEquals(1, screen.saveState.level);
		assertEquals(1, screen.saveState.stage);
		assertEquals(9, screen.saveState.lives);

		Image frame = Image.createImage(screen.getWidth(), screen.getHeight());
		screen.paint(frame.getGraphics());
		// The frame starts at (4, 4), and its outermost border there is drawn in this colour.
		assertEquals(0x120A05, Host.rgb(frame, 4, 4));
		// Row 30 lies inside the art, which is drawn centred from row 16 down.
		assertEquals(0xC0C0C0, Host.rgb(frame, screen.getWidth() / 2, 30));

		// As after a pause: the same screen is shown again, not a new one.
		midlet.startApp();
		assertSame(screen, midlet.gameScreen);
		assertSame(screen, midlet.display.getCurrent());
	}
}
