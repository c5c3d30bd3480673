/*
 * Moves a cursor through a MenuNode tree and draws the entries at the cursor's level; draw needs
 * current set to a node below root.
 */
import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;

public class MenuNavigator
{
	GameCanvas game;
	MenuNode root = new MenuNode(), current = null;

	public MenuNavigator(GameCanvas game)
	{
		this.game = game;
	}

	// return value: 0=nothing, else menu item value
	public int navigate(int key)
	{
		if (current == null) return 0;

		if (key == 0)
		{
			MenuNode node = current.parent;
			int index = node.children.indexOf(current);
			// Keys 0 and 1 step through siblings with wraparound: up from index 0 of three entries
			// gives -1, then 2.
			index--;
			if (index == -1) index = node.children.size()-1;
			current = (MenuNode)node.children.elementAt(index);
		}
		if (key == 1)
		{
			MenuNode node = current.parent;
			int index = node.children.indexOf(current);
			index++;
			if (index == node.children.size()) index = 0;
			current = (MenuNode)node.children.elementAt(index);
		}
		if (key == 2)
		{
			// back to the parent menu, exit at the top
			if (current.value == -1)
			{
				// The cursor lands on the submenu entry that was opened, since draw shows that
				// node's siblings.
				current = current.parent;
				if (current == root) System.exit(0);
				return 0;
			}
			// sub menu?
			if (current.value == 1)
			{
				// Value 1 is reserved for submenu entries and enters their first child, so 1 is
				// never returned to the caller.
				current = (MenuNode)current.children.elementAt(0);
				return 0;
			}
			return current.value;
		}
		return 0;
	}

	public void draw(Graphics g, int tab)
	{
		String caption;
		MenuNode node;
		int y = 25;

		g.setClip(0,0,game.screenWidth,game.screenHeight);
		g.setColor(255,255,255);

		Enumeration elements = current.parent.children.elements();
		while (elements.hasMoreElements())
		{
			node = (MenuNode)elements.nextElement();
			caption = node.label;

			if (tab == 0) 
				g.setColor(220,150,0);
			else
				g.setColor(220,200,100);
			if (node == current)
			{
				if (tab == 0) 
					g.setColor(255,255,0);
				else
					g.setColor(255,255,100);
				// The selection markers switch spacing every four ticks to make the entry pulse.
				if((game.tick % 8) < 4)
				{
					caption = "> "+caption+" <";
				} else
				{
					caption = ">"+caption+"<";
				}
			}
			g.drawString(caption,game.screenWidth>>1,y,Graphics.TOP | Graphics.HCENTER);
			y += 17;
		}
	}
}
