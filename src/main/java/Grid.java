/**
 * Holds head and tail values plus left and right arrays sized by portriss.boardSize.
 */
public final class Grid
{

	public Grid()
	{
		left = new int[portriss.boardSize];
		right = new int[portriss.boardSize];
	}

	public int head;
	public int tail;
	public int left[];
	public int right[];
}
