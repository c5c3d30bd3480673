import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs GameMIDlet in MicroEmulator as the emulator starts it (record store in memory), and drives a
 * GameCanvas frame by frame with the phone's key codes.
 */
class Phone
{
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, LEFT_SOFT = -6, RIGHT_SOFT = -7, KEY_5 = 53;

	/** Starts GameMIDlet anew, ending the one that runs, and waits until its canvas is shown. */
	static GameMIDlet start() throws InterruptedException
	{
		Object before = MIDletBridge.getCurrentMIDlet();
		Headless.main(new String[] {"--appclassloader", "system", "GameMIDlet"});
		for (int i = 0; i < 500; i++)
		{
			Object current = MIDletBridge.getCurrentMIDlet();
			if (current != before && current instanceof GameMIDlet)
			{
				GameMIDlet midlet = (GameMIDlet) current;
				if (midlet.gameScreen != null && Display.getDisplay(midlet).getCurrent() == midlet.gameScreen) return midlet;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("GameMIDlet did not show its canvas");
	}

	/** The running GameMIDlet, started when none runs. */
	static GameMIDlet midlet() throws InterruptedException
	{
		Object current = MIDletBridge.getCurrentMIDlet();
		if (current instanceof GameMIDlet && ((GameMIDlet) current).running) return (GameMIDlet) current;
		return start();
	}

	/** A canvas built as GameMIDlet.startApp builds it, which the test runs in place of run(). */
	static GameCanvas game() throws InterruptedException
	{
		return new GameCanvas(midlet());
	}

	/** A game on the main menu, left there from the title screen by a key. */
	static GameCanvas menu() throws InterruptedException
	{
		GameCanvas game = game();
		press(game, RIGHT_SOFT);
		return game;
	}

	/** A game in play on the first level, its board emptied and no lane objects about. */
	static GameCanvas play() throws InterruptedException
	{
		GameCanvas game = menu();
		press(game, RIGHT_SOFT, RIGHT_SOFT);
		game.cellType = new int[17][8];
		for (int slot = 0; slot < 5; slot++)
		{
			for (int lane = 0; lane < 5; lane++)
			{
				game.cowX[slot][lane] = -1000;
				game.sheepX[slot][lane] = -1000;
			}
		}
		frames(game, 1);
		return game;
	}

	static void press(GameCanvas game, int... keys)
	{
		for (int i = 0; i < keys.length; i++)
		{
			game.keyPressed(keys[i]);
			game.keyReleased(keys[i]);
		}
	}

	/** A key held for one frame, long enough to start a step. */
	static void step(GameCanvas game, int key)
	{
		game.keyPressed(key);
		frames(game, 1);
		game.keyReleased(key);
	}

	/** One pass of run()'s loop: update, then paint. */
	static Image frames(GameCanvas game, int count)
	{
		Image screen = Image.createImage(game.screenWidth, game.screenHeight);
		for (int i = 0; i < count; i++)
		{
			game.update();
			game.paint(screen.getGraphics());
		}
		return screen;
	}

	static Image paint(GameCanvas game)
	{
		Image screen = Image.createImage(game.screenWidth, game.screenHeight);
		game.paint(screen.getGraphics());
		return screen;
	}

	/** Whether any pixel of the rectangle has the colour rgb. */
	static boolean shows(Image screen, int rgb, int x, int y, int width, int height)
	{
		int[] pixels = new int[width * height];
		screen.getRGB(pixels, 0, width, x, y, width, height);
		for (int i = 0; i < pixels.length; i++)
		{
			if ((pixels[i] & 0xffffff) == rgb) return true;
		}
		return false;
	}

	/** What the phone's sound and vibration stand-ins were asked while task ran. */
	static String printed(Runnable task)
	{
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true));
		try
		{
			task.run();
		} finally
		{
			System.setOut(out);
		}
		return bytes.toString();
	}
}
