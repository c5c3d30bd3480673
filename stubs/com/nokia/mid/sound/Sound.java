package com.nokia.mid.sound;

/**
 * Stand-in for the phone's Nokia UI API, which no registry serves: there is no speaker here, so
 * each request is printed.
 */
public class Sound
{
	byte[] data;

	public Sound(byte[] data, int type)
	{
		this.data = data;
	}

	public void play(int loop)
	{
		System.out.println("Sound: play tone of " + data.length + " bytes, " + loop + " time(s)");
	}

	public void stop()
	{
		System.out.println("Sound: stop tone of " + data.length + " bytes");
	}
}
