/*
 * The first startApp builds a GameCanvas, shows it and runs it on a new thread; quit or a startup
 * exception ends the MIDlet.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet
{
	public long seed = 0x12345678;
	GameCanvas gameScreen = null;
	boolean running = false;

	protected final void destroyApp(boolean unconditional)
	{
		// Clean up at exit.
		if (gameScreen != null)
		{
			gameScreen = null;
			System.gc();
		}
	}

	public void quit()
	{
		running = false;
		destroyApp(false);
		notifyDestroyed();
	}

	protected final void pauseApp()
	{
	}

	protected final void startApp()
	{
		try 
		{
			// A later startApp finds a screen already current and creates no second canvas or
			// thread.
			if (Display.getDisplay(this).getCurrent() == null)
			{
				running = true;
				gameScreen = new GameCanvas(this);
				Display.getDisplay(this).setCurrent(gameScreen);
				new Thread(gameScreen).start();
			}
		}
		catch (Exception e) 
		{
			destroyApp(false);
			notifyDestroyed();
		}
	}
}
