import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class Draw
{

	public Draw()
	{
	}

	public static final void drawWrappedText(Graphics g, int color_a, int color_b, Font font, String s, int x, int y, int char_w, int line_h, int w, int h, int anchor)
	{
		start = 0;
		// Estimates the characters per line, leaving one character width as margin. Two line
		// heights are held back.
		chars = (w / char_w) - 1;
		lines = (h / line_h) - 2;
		i = 0;
		while(true)
		{
			// text did not fit into the available lines
			if(i >= lines)
				return;
			k = 0;
			if((chars + start) >= s.length())
				break;
			k = chars;
			ss = s.substring(start, k + start);
			ww = font.stringWidth(ss);
			while(true)
			{
				// Grows the cut by the number of whole characters that still fit into the
				// remaining width, plus at least one.
				k += (w - char_w - ww) / char_w + 1;
				if((k + start) > s.length())
				{
					ss = s.substring(start, s.length());
					start = s.length();
					break;
				}
				ss = s.substring(start, k + start);
				ww = font.stringWidth(ss);
				if(ww > w - char_w)
				{
					// The last step overshot the width, so one character is taken back.
					k--;
					ss = s.substring(start, k + start);
					start += k;
					break;
				}
			}
			drawShadowedString(ss, x, y + line_h / 2 + (i * line_h), anchor, g, color_a, color_b, 4, 0);
			i++;
		}

		ss = s.substring(start, s.length());
		drawShadowedString(ss, x, y + line_h / 2 + (i * line_h), anchor, g, color_a, color_b, 4, 0);
	}

	public static final void drawFrame(Graphics g, int x, int y, int w, int h)
	{
		g.setColor(3153934);
		g.fillRect(x, y, w, h);
		g.setColor(1182213);
		g.drawRect(x, y, w - 1, h - 1);
		g.setColor(14405819);
		g.drawRect(x + 1, y + 1, w - 3, h - 3);
		g.setColor(6838305);
		g.drawRect(x + 2, y + 2, w - 5, h - 5);
	}

	private static void drawShadowedString(String text, int x, int y, int anchor, Graphics g, int color, int shadow_color, int shadow_passes, int shadow_offset)
	{
// A negative shadow colour skips the shadow and draws the plain text only.
if(shadow_color >= 0)
{
			g.setColor(shadow_color);
			// At most four shadow passes are drawn, since the count is taken modulo 5.
			int shadow = shadow_passes % 5;
			for(pass = shadow_offset; pass < shadow + shadow_offset; pass++)
			{
				switch(shadow_offset)
				{
					case 0:
						// With offset 0, passes 0 to 3 shift the shadow by (1,0), (0,1), (1,0) and
						// (0,1) pixels.
						g.drawString(text, x + (2 - (pass + 1) % 4) % 2, y + (2 - pass % 4) % 2, anchor);
						break;
					default:
						g.drawString(text, x + (2 * ((pass + 1) % 4) - 3) % 2, y + (2 * (pass % 4) - 3) % 2, anchor);
						break;
				}
			}

}g.setColor(color);
		g.drawString(text, x, y, anchor);
	}

	/**
	 * Shared static scratch state, so concurrent calls would interfere with each other.
	 */
	public static int i;
	public static int ww;
	public static int lines;
	public static int chars;
	public static int start;
	public static int k;
	public static String ss;
	public static int pass;
}
