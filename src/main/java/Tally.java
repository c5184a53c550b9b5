/**
 * Holds minimum and maximum values plus two three-element int arrays.
 */
public final class Tally
{

	public Tally()
	{
		lows = new int[3];
		highs = new int[3];
	}

	public int minValue;
	public int maxValue;
	public int lows[];
	public int highs[];
}
