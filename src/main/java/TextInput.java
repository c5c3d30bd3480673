/*
 * Collects keypad text by multitap: repeated presses of one digit key cycle through that key's
 * letters, and draw, called each frame, draws the text and cursor and ends a pending letter after
 * timeout calls.
 */
import javax.microedition.lcdui.Graphics;

public class TextInput
{
	String text;
	int maxLength;
	byte blink=0;
	int tapIndex = 0;
	boolean multitap = false;
	long timer;
	long timeout = 15;
	int lastKey;

	String[][] keyMap = {{" ","0"},
		{".",",","1"},
		{"A","B","C","2"},
		{"D","E","F","3"},
		{"G","H","I","4"},
		{"J","K","L","5"},
		{"M","N","O","6"},
		{"P","Q","R","S","7"},
		{"T","U","V","8"},
		{"W","X","Y","Z","9"}};

	public TextInput(int maxLength)
	{
		this.maxLength = maxLength;
		text = "";
	}

	public void clear()
	{
		text = "";
		multitap = false;
		tapIndex = 0;
	}

	public void backspace()
	{
		if (text.length() > 0)
			text = text.substring(0, text.length()-1);
	}

	public void draw(Graphics g, int x, int y)
	{
		g.drawString(text, x, y, 0);
		int xWidth = g.getFont().stringWidth(text);

		if (text.length() < maxLength)
		{
			// A pending letter hides the cursor unless the text measures zero width.
			if (!multitap || xWidth==0)
			{
				if (blink < 2)
				{
					g.drawString("|", x+xWidth, y, 0);
				}
			}
		}
		// blink counts 0 to 4, showing the cursor on 2 of every 5 draws.
		blink++;
		if (blink == 5) blink = 0;

		if (multitap)
		{
			timer--;
			if (timer == 0)
			{
				multitap = false;
				tapIndex = 0;
			}
		}
	}

	public void pressKey(int keyCode)
	{
		if ((keyCode < '0') || (keyCode > '9')) return;

		if (multitap)
		{
			if (lastKey == keyCode)
			{
				// Pressing 2 gives A, then B, C, 2 and back to A, each press replacing the letter
				// before it.
				tapIndex++;
				if (tapIndex == keyMap[keyCode-'0'].length) tapIndex = 0;
				backspace();
			} else
			{
				tapIndex = 0;
			}
		}
		multitap = true;
		timer = timeout;
		lastKey = keyCode;
		if (text.length() < maxLength)
		{
			text += keyMap[keyCode-'0'][tapIndex];
		} else
		{
			// A key that adds nothing leaves no letter pending for the next press to replace.
			multitap = false;
		}
	}
}
