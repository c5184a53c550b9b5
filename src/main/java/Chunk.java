/**
 * Holds a count, an offset and an items array sized by portriss.cellSize.
 */
public final class Chunk
{

	public Chunk()
	{
		items = new int[portriss.cellSize];
	}

	public int count;
	public int offset;
	public int items[];
}
