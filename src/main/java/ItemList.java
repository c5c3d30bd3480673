/*
 * Holds a Vector of items, a selected flag and a default value constant.
 */
import java.util.Vector;

class ItemList
{
	public static final int DEFAULT_VALUE = 1;
	Vector items = new Vector();
	boolean selected;

	public ItemList()
	{
	}
}
