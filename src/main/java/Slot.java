public final class Slot
{

	public Slot()
	{
		// Three marks, which SaveState.resetSlot sets to 1 and a first run to 0.
		marks = new int[3];
	}

	/**
	 * resetSlot gives a slot the newest stamp among the slots plus one.
	 */
	public int stamp;
	public int score;
	public int moves;
	public int hits;
	public int misses;
	public int combo;
	public int time;
	public int bestTime;
	public int bestScore;
	public int marks[];
}
