import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen extends Canvas {
	public portriss midlet;
	public SaveState saveState;
	public PngImageCodec codec;
	public Image art;

	// The launcher that startApp makes: it only keeps the midlet until launch runs.
	public GameScreen(portriss midlet, int state) {
		this.midlet = midlet;
	}

	// The screen itself: loads settings and progress, the codec's tables and the art.
	public GameScreen(portriss midlet) {
		this.midlet = midlet;
		saveState = new SaveState();
		// codec.dat holds the PLTE chunk, the tRNS chunk and the CRC table, in that order.
		byte[] palette = new byte[780];
		byte[] transparency = new byte[268];
		byte[] crcTable = new byte[1024];
		// A short codec.dat ends reading with an EOFException, which is swallowed: the arrays keep
		// the bytes read and zeros after them, and the codec is built anyway.
		try {
			DataInputStream in = new DataInputStream(openResource(getClass(), "/codec.dat"));
			in.readFully(palette);
			in.readFully(transparency);
			in.readFully(crcTable);
			in.close();
		} catch (IOException e) {
		}
		codec = new PngImageCodec(palette, transparency, crcTable);
		art = codec.loadImage("/art.sj");
	}

	public void launch() {
		midlet.setupDisplay();
		midlet.resumeScreen();
	}

	protected void paint(Graphics g) {
		int w = getWidth();
		int h = getHeight();
		g.setColor(0);
		g.fillRect(0, 0, w, h);
		Draw.drawFrame(g, 4, 4, w - 8, h - 8);
		g.drawImage(art, w / 2, 16, Graphics.TOP | Graphics.HCENTER);
		Font font = Font.getDefaultFont();
		g.setFont(font);
		// Text starts 8 pixels below the art, which is drawn from y = 16.
		int top = 24 + art.getHeight();
		// The text box keeps 12 pixels in from each side and from the bottom, so it stays inside
		// the frame drawn 4 pixels in.
		Draw.drawWrappedText(g, 0xFFFFFF, 0, font, "Level " + saveState.level + "  Stage " + saveState.stage + "  Lives " + saveState.lives,
			12, top, font.charWidth('W'), font.getHeight(), w - 24, h - 12 - top, Graphics.TOP | Graphics.LEFT);
	}

	// This host checks PNG chunk CRCs, so the codec must write them.
	public static boolean skipChecksum() {
		return false;
	}

	// This host can scale, so scalePixels does its work.
	public static boolean skipScaling() {
		return false;
	}

	public static InputStream openResource(Class owner, String name) {
		return owner.getResourceAsStream(name);
	}
}
