package com.nokia.mid.ui;

/**
 * Stand-in for the phone's Nokia UI API, which no registry serves: there is no motor here, so
 * each request is printed.
 */
public class DeviceControl
{
	public static void startVibra(int frequency, long duration)
	{
		System.out.println("Vibra: frequency " + frequency + ", " + duration + " ms");
	}
}
