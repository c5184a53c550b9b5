/*
 * Draws text and framed boxes onto a Graphics. drawWrappedText breaks a string into lines that fit
 * the box width, measuring each line with the Font, and passes each line to drawShadowedString.
 * drawShadowedString paints shadow copies of the text before the main copy. The working values
 * live in public static fields, so every call overwrites them and calls share them.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class Draw
{

	public static final void drawWrappedText(Graphics g, int color, int shadowColor, Font font, String s, int x, int y, int charWidth, int lineHeight, int w, int h, int anchor)
	{
		start = 0;
		// These are first guesses: w=120 and charWidth=6 give 19 characters; h=100 and
		// lineHeight=10 give 8 lines.
		charsPerLine = (w / charWidth) - 1;
		maxLines = (h / lineHeight) - 2;
		lineIndex = 0;
		while(true)
		{
			// text did not fit into the available lines
			if(lineIndex >= maxLines)
				return;
			lineLength = 0;
			// Once the rest of the string fits the guess, the loop ends and the code after it
			// draws that last piece.
			if((charsPerLine + start) >= s.length())
				break;
			lineLength = charsPerLine;
			lineText = s.substring(start, lineLength + start);
			lineWidth = font.stringWidth(lineText);
			while(true)
			{
				// Grows the line by the free width counted in characters: with w=120, charWidth=6
				// and lineWidth=90 it adds (120-6-90)/6+1 = 5.
				lineLength += (w - charWidth - lineWidth) / charWidth + 1;
				if((lineLength + start) > s.length())
				{
					lineText = s.substring(start, s.length());
					start = s.length();
					break;
				}
				lineText = s.substring(start, lineLength + start);
				lineWidth = font.stringWidth(lineText);
				// After the line first gets too wide, it drops one character, and start moves past
				// the text kept for this line.
				if(lineWidth > w - charWidth)
				{
					lineLength--;
					lineText = s.substring(start, lineLength + start);
					start += lineLength;
					break;
				}
			}
			// Each line sits half a line height below its slot's top, so y is the top of the first
			// line's slot.
			drawShadowedString(lineText, x, y + lineHeight / 2 + (lineIndex * lineHeight), anchor, g, color, shadowColor, 4, 0);
			lineIndex++;
		}

		lineText = s.substring(start, s.length());
		drawShadowedString(lineText, x, y + lineHeight / 2 + (lineIndex * lineHeight), anchor, g, color, shadowColor, 4, 0);
	}

	public static final void drawFrame(Graphics g, int x, int y, int w, int h)
	{
		// Fills the box, then draws three outlines, each inset one pixel further.
		g.setColor(3153934);
		g.fillRect(x, y, w, h);
		g.setColor(1182213);
		g.drawRect(x, y, w - 1, h - 1);
		g.setColor(14405819);
		g.drawRect(x + 1, y + 1, w - 3, h - 3);
		g.setColor(6838305);
		g.drawRect(x + 2, y + 2, w - 5, h - 5);
	}

	private static void drawShadowedString(String text, int x, int y, int anchor, Graphics g, int color, int shadowColor, int shadowPasses, int shadowOffset)
	{
		// A negative shadowColor skips the shadow and draws only the main text.
		if(shadowColor >= 0)
		{
			g.setColor(shadowColor);
			// The remainder caps the number of passes at 4.
			int passes = shadowPasses % 5;
			for(pass = shadowOffset; pass < passes + shadowOffset; pass++)
			{
				switch(shadowOffset)
				{
					case 0:
						// With offset 0 the passes 0 to 3 draw at (1,0), (0,1), (-1,0) and (0,-1),
						// since Java's % keeps the sign: (2-3)%2 is -1.
						g.drawString(text, x + (2 - (pass + 1) % 4) % 2, y + (2 - pass % 4) % 2, anchor);
						break;
					default:
						g.drawString(text, x + (2 * ((pass + 1) % 4) - 3) % 2, y + (2 * (pass % 4) - 3) % 2, anchor);
						break;
				}
			}
		}
		g.setColor(color);
		g.drawString(text, x, y, anchor);
	}

	public static int lineIndex;
	public static int lineWidth;
	public static int maxLines;
	public static int charsPerLine;
	public static int start;
	public static int lineLength;
	public static String lineText;
	public static int pass;
}
