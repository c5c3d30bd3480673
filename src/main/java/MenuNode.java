/*
 * A menu tree node; addChild appends a new leaf with the given value and label, linked back to
 * this node.
 */
import java.util.Vector;

public class MenuNode
{
	int value;
	MenuNode parent = null;
	Vector children = new Vector(1,1);
	String label;

	public MenuNode()
	{
	}

	public void addChild(int value, String label)
	{
		MenuNode node = new MenuNode();
		node.value = value;
		node.label = label;
		node.parent = this;
		children.addElement(node);
	}
}
