/*
 * Types digit keys into TextInput's multitap entry, checking how a repeated key cycles its
 * letters, the length cap and the timeout that fixes a letter.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class TextInputTest
{
	static TextInput typed(int maxLength, String keys)
	{
		TextInput input = new TextInput(maxLength);
		for (int i = 0; i < keys.length(); i++) input.pressKey(keys.charAt(i));
		return input;
	}

	@Test
	public void oneKeyCyclesItsLettersAndDigitAnotherStartsANewLetter()
	{
		assertEquals("C", typed(5, "222").text);
		// Key 2 cycles A, B, C, its digit, then A again; ':' has no letters and adds nothing.
		assertEquals("2", typed(5, "2222").text);
		assertEquals("A", typed(5, "22222").text);
		assertEquals("AD", typed(5, "23").text);
		assertEquals("A", typed(5, "2:").text);
	}

	@Test
	public void textStopsAtItsMaximumLength()
	{
		// Six keys into five places: the sixth types nothing, but repeating the fifth key still
		// turns M into N.
		assertEquals("ADGJM", typed(5, "234567").text);
		// At the limit a new key types nothing, so pressing it again keeps the last letter.
		assertEquals("ADGJM", typed(5, "2345677").text);
		assertEquals("ADGJN", typed(5, "234566").text);
	}

	@Test
	public void theTimeoutFixesThePendingLetter() throws Exception
	{
		// Image and Graphics need the emulator; each draw counts toward the timeout, so 14 draws
		// leave the letter pending and 15 fix it.
		Phone.midlet();
		TextInput input = typed(5, "2");
		Graphics g = Image.createImage(128, 128).getGraphics();
		for (int i = 0; i < 14; i++) input.draw(g, 0, 0);
		input.pressKey('2');
		assertEquals("B", input.text);
		for (int i = 0; i < 15; i++) input.draw(g, 0, 0);
		input.pressKey('2');
		assertEquals("BA", input.text);
	}
}
