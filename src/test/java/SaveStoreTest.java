/*
 * Writes a record with SaveStore and reads it through a second instance: open starts an empty
 * buffer, writes append in order, save stores it, and load returns 1 when a record exists and 0
 * when none does.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class SaveStoreTest
{
	@BeforeClass
	public static void phone() throws Exception
	{
		// SaveStore needs the emulator's record store, so the MIDlet runs first.
		Phone.midlet();
	}

	@Test
	public void savedValuesAreReadBackInTheSameOrder()
	{
		SaveStore store = new SaveStore("test-roundtrip");
		assertEquals(0, store.open());
		store.writeByte((byte) 7);
		store.writeInt(0x01020304);
		store.writeFixedString("AB", 4);
		// Fixed strings are padded with spaces or cut to their width: "AB" fills 4 bytes,
		// "ABCDEFG" gives 3.
		store.writeFixedString("ABCDEFG", 3);
		assertTrue(store.save());
		// Little-endian: the lowest byte first.
		assertEquals(4, store.buffer[1]);
		assertEquals(1, store.buffer[4]);

		SaveStore loaded = new SaveStore("test-roundtrip");
		assertEquals(1, loaded.load());
		assertEquals(7, loaded.readByte());
		assertEquals(0x01020304, loaded.readInt());
		assertEquals("AB  ", loaded.readString(4));
		assertEquals("ABC", loaded.readString(3));

		// Rewriting through the second instance replaces the record the first one loads.
		loaded.open();
		loaded.writeInt(-2);
		loaded.save();
		assertEquals(1, store.load());
		assertEquals(-2, store.readInt());
	}

	@Test
	public void loadWithoutARecordFindsNone()
	{
		SaveStore store = new SaveStore("test-empty");
		// Without a record, reads give 0, and saving the empty buffer leaves load still at 0.
		assertEquals(0, store.load());
		assertEquals(0, store.readInt());
		assertTrue(store.save());
		assertEquals(0, store.load());
	}
}
