import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class DrawTest {
	/**
	 * Twenty words of three W's: breaks can fall only at spaces, and W's width is the unit passed
	 * in.
	 */
	private static final String TEXT = "WWW WWW WWW WWW WWW WWW WWW WWW WWW WWW WWW WWW WWW WWW WWW WWW WWW WWW WWW WWW";

	@Test
	public void frameHasThreeBordersAroundItsFill() throws Exception {
		Host.midlet();
		Image image = Image.createImage(20, 20);
		Draw.drawFrame(image.getGraphics(), 2, 2, 16, 16);
		// A new mutable image is white, so the pixel just outside the frame stays white.
		assertEquals(0xFFFFFF, Host.rgb(image, 1, 1));
		// The frame spans 2 to 17, and each ring is one pixel, stepping inward until the fill at
		// 5.
		assertEquals(0x120A05, Host.rgb(image, 2, 2));
		assertEquals(0x120A05, Host.rgb(image, 17, 17));
		assertEquals(0xDBD0BB, Host.rgb(image, 3, 3));
		assertEquals(0xDBD0BB, Host.rgb(image, 16, 16));
		assertEquals(0x685821, Host.rgb(image, 4, 4));
		assertEquals(0x685821, Host.rgb(image, 15, 15));
		assertEquals(0x30200E, Host.rgb(image, 5, 5));
		assertEquals(0x30200E, Host.rgb(image, 14, 14));
	}

	@Test
	public void wrappedTextStaysInsideTheWidthAndTheLineBudget() throws Exception {
		Host.midlet();
		Font font = Font.getDefaultFont();
		int lineHeight = font.getHeight();
		// Room for many lines: the text is spread over several, none wider than the box.
		Image image = wrap(font, 100, 30 * lineHeight);
		assertTrue(inkedLines(image, 0, image.getWidth()) > 2);
		assertEquals(0, inkedLines(image, 100, image.getWidth()));
		// A box of five line heights holds back two, so only three lines are drawn.
		image = wrap(font, 100, 5 * lineHeight);
		assertEquals(3, inkedLines(image, 0, image.getWidth()));
	}

	private static Image wrap(Font font, int width, int height) {
		// 60 columns wider than the box, so ink from a line that overflows lands in columns 100
		// and up.
		Image image = Image.createImage(width + 60, 30 * font.getHeight());
		Graphics g = image.getGraphics();
		g.setFont(font);
		Draw.drawWrappedText(g, 0, -1, font, TEXT, 0, 0, font.charWidth('W'), font.getHeight(), width, height, Graphics.TOP | Graphics.LEFT);
		return image;
	}

	// Counts the bands of rows that hold a text pixel in the columns from left up to right.
	private static int inkedLines(Image image, int left, int right) {
		int[] row = new int[right - left];
		int bands = 0;
		boolean before = false;
		for (int y = 0; y < image.getHeight(); y++) {
			image.getRGB(row, 0, row.length, left, y, row.length, 1);
			boolean ink = false;
			for (int x = 0; x < row.length && !ink; x++)
				ink = (row[x] & 0xFFFFFF) != 0xFFFFFF;
			if (ink && !before)
				bands++;
			before = ink;
		}
		return bands;
	}
}
