/*
 * Stages one 128-byte record of the named record store in a buffer: load fills it from record 1
 * for the read methods, while open, the write methods and save write it back as record 1. Reads
 * and writes move one shared position that load and open reset.
 */
import javax.microedition.rms.RecordStore;

public class SaveStore
{
	String storeName = "";
	RecordStore store;
	int recordCount;
	byte mode;
	int capacity;
	byte[] buffer;
	int position=0;

	public SaveStore(String name)
	{
		mode = 0; // 1=load, 2=save
		capacity = 128;
		storeName = name;
		buffer = new byte[capacity];
	}

	public int load()
	{
		mode = 1;
		position = 0;

		try
		{
			store = RecordStore.openRecordStore(storeName, true);
			recordCount = store.getNumRecords();
			if (recordCount > 0)
			{
				store.getRecord(1, buffer, 0);
			}
			store.closeRecordStore();
		} catch (Exception e)
		{
			return -1;
		}
		return recordCount;
	}

	public int open()
	{
		mode = 2;
		position = 0;

		try
		{
			// The store stays open after open returns; save is what closes it, so open must be
			// followed by save.
			store = RecordStore.openRecordStore(storeName, true);
			recordCount = store.getNumRecords();
		} catch (Exception e)
		{
			return -1;
		}
		return recordCount;
	}

	public boolean save()
	{
		if (mode == 2)
		{
			try
			{
				// In an empty store addRecord creates record 1, which later saves overwrite with
				// setRecord; the full 128-byte buffer is written each time.
				if (recordCount == 0)
				{
					store.addRecord(buffer, 0, buffer.length);
				} else
				{
					store.setRecord(1, buffer, 0, buffer.length);
				}
				store.closeRecordStore();
			} catch (Exception e)
			{
				return false;
			}
		}
		mode = 0;
		return true;
	}

	public byte readByte()
	{
		if (position >= capacity) return 0;
		return buffer[position++];
	}

	public int readInt()
	{
		int value = 0;

		if (position >= capacity) return 0;
		for (int i=0; i<4; i++)
		{
			// Bytes are little-endian: 78 56 34 12 in hex reads back as 0x12345678.
			value |= (buffer[position++] & 0xff) << (i*8);
		}
		return value;
	}

	public String readString(int length)
	{
		String str = "";

		if (position >= capacity) return "";
		for (int i=0; i<length; i++)
			str += (char)buffer[position++];
		
		return str;
	}

	public void writeByte(byte value)
	{
		if (position >= capacity) return;
		buffer[position++] = value;
	}

	public void writeInt(int value)
	{
		if (position >= capacity) return;

		for (int i=0; i<4; i++)
		{
			buffer[position++] = (byte)((value >> (i*8)) & 0xff);
		}
	}

	public void writeString(String value)
	{
		if (position >= capacity) return;
		
		for (int i=0; i<value.length(); i++)
		{
			buffer[position++] = (byte)value.charAt(i);
		}
	}

	public void writeFixedString(String value, int length)
	{
		if (position >= capacity) return;
		
		// Pads with spaces or truncates so the field takes exactly length bytes, matching
		// readString(length); writeString keeps only each char's low 8 bits.
		if (length > value.length())
		{
			int padding = length-value.length();
			for (int i=0; i<padding; i++)
				value += ' ';
		}
		else if (value.length() > length)
			value = value.substring(0, length);
		writeString(value);
	}
}
