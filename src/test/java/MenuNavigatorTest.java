/*
 * Exercises MenuNavigator on a small tree: navigate(0) and navigate(1) move up and down with
 * wrap-around, and navigate(2) selects, returning a leaf's number, or 0 when it opens a submenu or
 * goes back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class MenuNavigatorTest
{
	/** root: "Start" (50), "Sub" (1) holding "Item" (7) and "Back" (-1), "Last" (12). */
	static MenuNavigator menu()
	{
		MenuNavigator menu = new MenuNavigator(null);
		menu.root.addChild(50, "Start");
		menu.root.addChild(1, "Sub");
		menu.root.addChild(12, "Last");
		// Children keep insertion order, so index 1 is Sub.
		MenuNode sub = (MenuNode) menu.root.children.elementAt(1);
		sub.addChild(7, "Item");
		sub.addChild(-1, "Back");
		return menu;
	}

	@Test
	public void upAndDownWrapAround()
	{
		MenuNavigator menu = menu();
		assertEquals(0, menu.navigate(1));
		menu.current = (MenuNode) menu.root.children.elementAt(0);
		menu.navigate(0);
		assertEquals("Last", menu.current.label);
		menu.navigate(1);
		assertEquals("Start", menu.current.label);
		assertEquals(50, menu.navigate(2));
	}

	@Test
	public void aSubmenuOpensOnItsFirstEntryAndBackReturnsToItsParent()
	{
		MenuNavigator menu = menu();
		MenuNode sub = (MenuNode) menu.root.children.elementAt(1);
		menu.current = sub;
		assertEquals(0, menu.navigate(2));
		assertEquals("Item", menu.current.label);
		assertEquals(7, menu.navigate(2));
		menu.navigate(1);
		// Back's -1 is not returned; selecting it makes Sub current again.
		assertEquals(0, menu.navigate(2));
		assertSame(sub, menu.current);
	}
}
