/*
 * Checks the codec that the running MIDlet's screen built by decoding small test images and
 * comparing every pixel with the grey level its palette index should give. Each test asks
 * Host.midlet() for that codec, so the codec tables come from the real codec.dat. Flips, turns,
 * scaling and palette changes are each traced back to the image's index formula, and two bad
 * inputs are expected to give null.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class PngImageCodecTest {
	// test.sj is 10x4, its pixel at row r and column c being palette index (r * 40 + c * 20) % 256.
	private static int index(int row, int col) {
		return (row * 40 + col * 20) % 256;
	}

	// The codec's palette is a grey ramp, so the grey level of a pixel is its index.
	private static void assertPixels(int[][] expected, Image image) {
		assertEquals(expected[0].length, image.getWidth());
		assertEquals(expected.length, image.getHeight());
		for (int r = 0; r < expected.length; r++)
			for (int c = 0; c < expected[0].length; c++)
				assertEquals("pixel " + r + "," + c, expected[r][c] * 0x010101, Host.rgb(image, c, r));
	}

	/**
	 * Modes 1 and 2 mirror across and down, modes 4 and 6 turn the 10x4 image into 4x10, and modes
	 * 3 and 5 both expect the half turn, with row r and column c read from row 3 - r and column 9
	 * - c.
	 */
	@Test(timeout = 10000)
	public void everyModeFlipsOrTurnsTheImage() throws Exception {
		PngImageCodec codec = Host.midlet().gameScreen.codec;
		for (int mode = 1; mode <= 6; mode++) {
			boolean turned = mode == 4 || mode == 6;
			int[][] expected = new int[turned ? 10 : 4][turned ? 4 : 10];
			for (int r = 0; r < expected.length; r++)
				for (int c = 0; c < expected[0].length; c++)
					expected[r][c] = mode == 1 ? index(r, 9 - c) : mode == 2 ? index(3 - r, c) : mode == 4 ? index(c, 9 - r) : mode == 6 ? index(3 - c, r) : index(3 - r, 9 - c);
			assertPixels(expected, codec.loadTintedImage("/test.sj", codec.paletteData, mode, 1));
		}
	}

	/**
	 * Row r and column c of the 20x8 result both come from source row r / 2 and column c / 2, so
	 * pixel (5, 3) shows index(1, 2) = 80.
	 */
	@Test(timeout = 10000)
	public void scaleTwoDoublesEachPixel() throws Exception {
		PngImageCodec codec = Host.midlet().gameScreen.codec;
		int[][] expected = new int[8][20];
		for (int r = 0; r < 8; r++)
			for (int c = 0; c < 20; c++)
				expected[r][c] = index(r / 2, c / 2);
		assertPixels(expected, codec.loadTintedImage("/test.sj", codec.paletteData, 0, 2));
	}

	@Test(timeout = 10000)
	public void tintedAndEditedPalettesGiveImages() throws Exception {
		PngImageCodec codec = Host.midlet().gameScreen.codec;
		// Index 60 halfway toward red: (60 * 50 + 255 * 50) / 100 = 157, 60 * 50 / 100 = 30.
		Image tinted = codec.loadTintedImage("/test.sj", codec.tintPalette(codec.paletteData, 255, 0, 0, 50), 0, 1);
		assertEquals(0x9D1E1E, Host.rgb(tinted, 1, 1));

		// The shared paletteData is cloned so that the edit cannot change what later tests decode.
		byte[] palette = (byte[]) codec.paletteData.clone();
		codec.copyPaletteEntry(palette, 20, 200);
		Image edited = codec.loadTintedImage("/test.sj", palette, 0, 1);
		// Pixel (1, 0) holds index 20, which now shows entry 200's grey, while pixel (2, 0) at
		// index 40 keeps its own grey.
		assertEquals(0xC8C8C8, Host.rgb(edited, 1, 0));
		assertEquals(0x282828, Host.rgb(edited, 2, 0));
	}

	@Test
	public void aFileWithoutTheTagOrOverTheSizeBoundGivesNull() throws Exception {
		PngImageCodec codec = Host.midlet().gameScreen.codec;
		// codec.dat is a readable resource that lacks the image tag, and big.sj goes past the size
		// bound.
		assertNull(codec.loadImageData("/codec.dat", 0, 1));
		assertNull(codec.loadImageData("/big.sj", 0, 1));
	}
}
