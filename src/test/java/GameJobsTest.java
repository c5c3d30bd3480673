/*
 * Drives each job of the game end to end: Phone starts GameMIDlet in MicroEmulator or builds a
 * GameCanvas on it, presses key codes, and runs update and paint frame by frame, then checks
 * canvas fields and painted pixels. Most tests start from Phone.menu or Phone.play, so they rely
 * on those helpers' key sequences reaching the main menu and an emptied first level. Settings and
 * scores pass through the record store, so a canvas built later reads what an earlier one saved.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * One test for each job of shared/JOBS.md, run through GameMIDlet and GameCanvas in MicroEmulator.
 */
public class GameJobsTest
{
	/**
	 * Colour looked for in the soft-key label box at the bottom right.
	 */
	static final int YELLOW = 0xffff00;

	@Test
	public void startShowsTitleWithOkAfterFiveSecondsThenMenu() throws Exception
	{
		// Phone.start launches a fresh MIDlet, so its own game loop runs the title timer from the
		// first tick.
		GameMIDlet midlet = Phone.start();
		GameCanvas game = midlet.gameScreen;
		assertSame(game, Display.getDisplay(midlet).getCurrent());
		assertEquals(1, game.state);
		assertTrue(game.tick <= 50);
		// While tick is at most 50 the OK label is not yet drawn in the 32 by 18 box at x 96, y
		// 110.
		assertFalse(Phone.shows(Phone.paint(game), YELLOW, 96, 110, 32, 18));

		// Waits for the running loop to pass tick 50; at 100 ms a frame that is about five
		// seconds, and the check accepts anything over three.
		long started = System.currentTimeMillis();
		while (game.tick <= 50) Thread.sleep(20);
		assertTrue(System.currentTimeMillis() - started > 3000);
		assertTrue(Phone.shows(Phone.paint(game), YELLOW, 96, 110, 32, 18));
		// The label shows on the right only; the same box at x 0 has no yellow.
		assertFalse(Phone.shows(Phone.paint(game), YELLOW, 0, 110, 32, 18));

		game.keyPressed(Phone.DOWN);
		assertEquals(2, game.state);
	}

	@Test
	public void loopPadsEveryFrameToATenthOfASecond() throws Exception
	{
		GameCanvas game = Phone.midlet().gameScreen;
		// Samples tick every millisecond and keeps the shortest gap between two changes; the gap
		// before the first change is skipped because the wait began mid-frame.
		long last = game.tick, changed = System.currentTimeMillis(), shortest = Long.MAX_VALUE;
		int changes = 0;
		while (changes < 15)
		{
			Thread.sleep(1);
			if (game.tick != last)
			{
				long now = System.currentTimeMillis();
				if (changes > 0) shortest = Math.min(shortest, now - changed);
				last = game.tick;
				changed = now;
				changes++;
			}
		}
		// The bound is 50 ms, half the padded length, so only a frame done in under half the time
		// fails.
		assertTrue("a frame took " + shortest + " ms", shortest >= 50);
	}

	@Test
	public void mainMenuWrapsAndBlinks() throws Exception
	{
		GameCanvas game = Phone.menu();
		// UP on the first entry wraps to the last, and DOWN from there back to the first.
		Phone.press(game, Phone.UP);
		assertEquals("Ende", game.mainMenu.current.label);
		Phone.press(game, Phone.DOWN);
		assertEquals("Spiel starten", game.mainMenu.current.label);

		// Both buffers take the 128 by 17 band from y 25 to y 41 where the marker is drawn.
		int[] marker = new int[128 * 17], blinked = new int[128 * 17];
		// No loop runs on this canvas, so tick is set by hand; ticks 0 and 4 must paint the band
		// differently.
		game.tick = 0;
		Phone.paint(game).getRGB(marker, 0, 128, 0, 25, 128, 17);
		game.tick = 4;
		Phone.paint(game).getRGB(blinked, 0, 128, 0, 25, 128, 17);
		assertFalse(Arrays.equals(marker, blinked));
	}

	@Test
	public void optionsToggleRelabelSaveAndGoBack() throws Exception
	{
		final GameCanvas game = Phone.menu();
		// DOWN selects Optionen and RIGHT_SOFT opens it on its first child.
		Phone.press(game, Phone.DOWN, Phone.RIGHT_SOFT);
		assertEquals("Optionen", game.mainMenu.current.parent.label);

		// Two presses toggle off and on in either order, so both labels and both sound outcomes
		// are checked, each saved at once.
		for (int i = 0; i < 2; i++)
		{
			String heard = Phone.printed(new Runnable() { public void run() { Phone.press(game, Phone.RIGHT_SOFT); } });
			boolean on = game.soundOn == 1;
			assertEquals(on ? "Sound:An" : "Sound:Aus", game.mainMenu.current.label);
			assertEquals(on, heard.contains("Sound: play"));
			// Byte 0 of the record holds soundOn, byte 1 vibrateOn.
			assertEquals(game.soundOn, saved(0));
		}
		Phone.press(game, Phone.DOWN);
		for (int i = 0; i < 2; i++)
		{
			String felt = Phone.printed(new Runnable() { public void run() { Phone.press(game, Phone.RIGHT_SOFT); } });
			boolean on = game.vibrateOn == 1;
			assertEquals(on ? "Vibration:An" : "Vibration:Aus", game.mainMenu.current.label);
			assertEquals(on, felt.contains("Vibra"));
			assertEquals(game.vibrateOn, saved(1));
		}
		Phone.press(game, Phone.DOWN, Phone.RIGHT_SOFT);
		assertEquals("Optionen", game.mainMenu.current.label);
		assertSame(game.mainMenu.root, game.mainMenu.current.parent);
	}

	/**
	 * A new SaveStore reads the stored record, not the canvas's fields.
	 */
	static byte saved(int offset)
	{
		SaveStore store = new SaveStore("_of01");
		store.load();
		return store.buffer[offset];
	}

	@Test
	public void helpScrollsUntilConfirmed() throws Exception
	{
		GameCanvas game = Phone.menu();
		Phone.press(game, Phone.DOWN, Phone.DOWN, Phone.RIGHT_SOFT);
		assertEquals(4, game.state);
		// Two frames leave scrollOffset 6 px above the screen height.
		Phone.frames(game, 2);
		assertEquals(game.screenHeight - 6, game.scrollOffset);
		// Scroll keys keep help open; RIGHT_SOFT returns to the menu.
		Phone.press(game, Phone.DOWN);
		assertEquals(4, game.state);
		Phone.press(game, Phone.RIGHT_SOFT);
		assertEquals(2, game.state);
	}

	@Test
	public void infoScrollsEveryRowThenRestarts() throws Exception
	{
		GameCanvas game = Phone.menu();
		// Three UPs wrap from the first entry to the third from last, the info page.
		Phone.press(game, Phone.UP, Phone.UP, Phone.UP, Phone.RIGHT_SOFT);
		assertEquals(5, game.state);
		int painted = 0;
		// Counts frames until scrollOffset reaches the screen height, that frame included.
		do
		{
			Phone.frames(game, 1);
			painted++;
		} while (game.scrollOffset < game.screenHeight);
		// 128 px down to below -19 rows of 12 px, 3 px a frame.
		assertEquals(119, painted);
		Phone.press(game, 252);
		assertEquals(2, game.state);
	}

	@Test
	public void highScoresListFiveRows() throws Exception
	{
		GameCanvas game = Phone.menu();
		Phone.press(game, Phone.UP, Phone.UP, Phone.RIGHT_SOFT);
		assertEquals(6, game.state);
		Image screen = Phone.frames(game, 1);
		// Each of the five 12 px rows from y 50 must hold black text, the sixth none.
		for (int row = 0; row < 5; row++)
		{
			assertTrue("row " + row, Phone.shows(screen, 0x000000, 15, 50 + row * 12, 100, 12));
		}
		assertFalse(Phone.shows(screen, 0x000000, 15, 50 + 5 * 12, 100, 12));
		Phone.press(game, Phone.RIGHT_SOFT);
		assertEquals(2, game.state);
	}

	@Test
	public void quitAsksThenEndsTheMidlet() throws Exception
	{
		GameMIDlet midlet = Phone.start();
		GameCanvas game = midlet.gameScreen;
		// The first round opens Ende's submenu, moves to its second entry and takes it, which
		// returns to Ende with the MIDlet still running.
		Phone.press(game, Phone.RIGHT_SOFT, Phone.UP, Phone.RIGHT_SOFT, Phone.DOWN, Phone.RIGHT_SOFT);
		assertEquals("Ende", game.mainMenu.current.label);
		assertTrue(midlet.running);

		// Reopened, the submenu lands on Ja, and taking it ends the MIDlet.
		Phone.press(game, Phone.RIGHT_SOFT);
		assertEquals("Ja", game.mainMenu.current.label);
		Phone.press(game, Phone.RIGHT_SOFT);
		assertFalse(midlet.running);
		assertFalse(MIDletBridge.getCurrentMIDlet() == midlet);
		// The game loop ends too, and with it its last call to notifyDestroyed.
		Thread.sleep(300);
		// Two samples 200 ms apart must match; a loop still padding frames to 100 ms would have
		// moved tick.
		long tick = game.tick;
		Thread.sleep(200);
		assertEquals(tick, game.tick);
	}

	@Test
	public void startingAGameScrollsTheLevelPageThenPlays() throws Exception
	{
		GameCanvas game = Phone.menu();
		// RIGHT_SOFT on the first entry starts a game in phase 3, the level page.
		Phone.press(game, Phone.RIGHT_SOFT);
		assertEquals(3, game.state);
		assertEquals(3, game.phase);
		Phone.frames(game, 3);
		assertEquals(-56, game.scrollY);
		assertEquals("Ozapft is!", game.textLines.firstElement());
		// Page text splits at each '^', so two carets give three lines.
		assertEquals(game.pageTexts[0].length() - game.pageTexts[0].replace("^", "").length() + 1, game.textLines.size());

		Phone.press(game, Phone.RIGHT_SOFT);
		assertEquals(0, game.phase);
		assertNotNull(game.playerSprite);
		// timeLeft drops one per frame, so 900 is 900 frames of play.
		assertEquals(900, game.timeLeft);
	}

	@Test
	public void playStepsPicksUpAndScrollsWithHud() throws Exception
	{
		GameCanvas game = Phone.play();
		// Type 6 one column right of the player's start at column 3, row 10.
		game.cellType[10][4] = 6;
		Phone.step(game, Phone.RIGHT);
		// Four frames finish the step; the pickup adds 100 to score and sessionPoints, counts as
		// kind 0 and clears the cell.
		Image screen = Phone.frames(game, 4);
		assertEquals(4, game.playerCol);
		assertEquals(100, game.score);
		assertEquals(100, game.sessionPoints);
		assertEquals(1, game.collected[0]);
		assertEquals(0, game.cellType[10][4]);
		// The clock at the top and the lives at the bottom right.
		assertTrue(Phone.shows(screen, 0xffff37, 48, 0, 32, 12));
		assertTrue(Phone.shows(screen, 0xffff37, 96, 112, 12, 14));

		Phone.frames(game, 30);
		assertTrue(game.scrollPos > 40);
	}

	@Test
	public void pauseStopsTheClockUntilResumed() throws Exception
	{
		GameCanvas game = Phone.play();
		// RIGHT_SOFT pauses (phase 1); the clock holds while paused.
		Phone.press(game, Phone.RIGHT_SOFT);
		assertEquals(1, game.phase);
		long clock = game.timeLeft;
		Phone.frames(game, 5);
		assertEquals(clock, game.timeLeft);
		Phone.press(game, Phone.RIGHT_SOFT);
		assertEquals(0, game.phase);
		Phone.frames(game, 5);
		assertEquals(clock - 5, game.timeLeft);

		// Key 5 pauses too; DOWN then RIGHT_SOFT takes the pause menu's second entry to the main
		// menu, which gets menuImg.
		Phone.press(game, Phone.KEY_5);
		assertEquals(1, game.phase);
		Phone.press(game, Phone.DOWN, Phone.RIGHT_SOFT);
		assertEquals(2, game.state);
		assertNotNull(game.menuImg);
		// The left level's clock stays stopped in the menu, so "Spiel starten" starts a game.
		Phone.frames(game, (int) game.timeLeft);
		assertEquals(0, game.phase);
		Phone.press(game, Phone.RIGHT_SOFT);
		assertEquals(3, game.state);
	}

	@Test
	public void levelEndLeadsToTheNextLevelOrEndsTheGame() throws Exception
	{
		GameCanvas game = Phone.play();
		// With sessionPoints at 0 the lost game below goes to the menu, whereas the name-entry
		// test reaches state 7 with points above the top score.
		game.sessionPoints = 0;
		game.score = 2000;
		// A clock of 1 runs out in the next frame, and 2000 meets the first level's goal.
		game.timeLeft = 1;
		Phone.frames(game, 1);
		assertEquals(4, game.phase);
		Phone.press(game, Phone.RIGHT_SOFT);
		assertEquals(1, game.level);
		assertEquals(3, game.phase);
		assertEquals(900, game.timeLeft);

		Phone.press(game, Phone.RIGHT_SOFT);
		game.timeLeft = 1;
		Phone.frames(game, 1);
		assertEquals(5, game.phase);
		Phone.press(game, Phone.RIGHT_SOFT);
		assertEquals(2, game.state);

		// Level 4 won with four of each kind ends the game at the menu rather than a next page.
		game = Phone.play();
		game.level = 4;
		game.sessionPoints = 0;
		game.collected = new int[] {4, 4, 4, 4};
		game.timeLeft = 1;
		Phone.frames(game, 1);
		assertEquals(4, game.phase);
		Phone.press(game, Phone.RIGHT_SOFT);
		assertEquals(2, game.state);
	}

	@Test
	public void nameEntryTypesByMultitapAndEntersTheScore() throws Exception
	{
		GameCanvas game = Phone.play();
		// 1000 above the best score, so after the lost level RIGHT_SOFT opens name entry.
		game.sessionPoints = game.scores.scores[0] + 1000;
		game.timeLeft = 1;
		Phone.frames(game, 1);
		assertEquals(5, game.phase);
		Phone.press(game, Phone.RIGHT_SOFT);
		assertEquals(7, game.state);

		// Key 2 twice cycles A to B, key 3 starts a new letter D; LEFT_SOFT deletes the last
		// letter.
		Phone.press(game, '2', '2', '3');
		assertEquals("BD", game.nameEntry.text);
		Phone.press(game, Phone.LEFT_SOFT);
		assertEquals("B", game.nameEntry.text);
		int points = game.sessionPoints;
		Phone.press(game, Phone.RIGHT_SOFT);
		assertEquals(6, game.state);
		assertEquals(points, game.scores.scores[0]);
		assertEquals("B", game.scores.names[0]);
		// A new canvas loads the table from the store and finds the same top score.
		assertEquals(points, Phone.game().scores.scores[0]);
	}

	@Test
	public void settingsAndScoresAreReadBackAtTheNextStart() throws Exception
	{
		GameCanvas game = Phone.game();
		game.soundOn = 0;
		game.vibrateOn = 0;
		game.scores.insert(game.scores.scores[0] + 1, "ZED");
		game.saveProgress();

		final GameMIDlet midlet = Phone.midlet();
		final GameCanvas[] next = new GameCanvas[1];
		// Builds a second canvas on the running MIDlet; with sound saved off, construction prints
		// no play request.
		String heard = Phone.printed(new Runnable() { public void run() { next[0] = new GameCanvas(midlet); } });
		assertFalse(heard.contains("Sound: play"));
		// Optionen is the root's second child; its first two children carry labels built from the
		// saved bytes.
		MenuNode options = (MenuNode) next[0].mainMenu.root.children.elementAt(1);
		assertEquals("Sound:Aus", ((MenuNode) options.children.elementAt(0)).label);
		assertEquals("Vibration:Aus", ((MenuNode) options.children.elementAt(1)).label);
		for (int i = 0; i < 5; i++)
		{
			assertEquals(game.scores.scores[i], next[0].scores.scores[i]);
			// Names come back padded with spaces or cut to 5 characters, so ZED reads back as "ZED
			// ".
			assertEquals((game.scores.names[i] + "     ").substring(0, 5), next[0].scores.names[i]);
		}
	}
}
