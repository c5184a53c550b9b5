/*
 * Keeps the settings and the progress of three slots, and stores them in two record stores, each
 * as one fixed byte layout in record 1. The constructor loads the config, then the data. On a
 * first run each load writes defaults and adds the record that later setRecord calls need. Pack
 * methods write the fields into the byte buffers, save methods pack and write, and load methods
 * read the buffers back into the fields. Store failures are swallowed, leaving the fields as they
 * were.
 */
import javax.microedition.rms.RecordStore;

public final class SaveState
{

	public SaveState()
	{
		// 86 bytes hold 5 header bytes plus 27 bytes for each of the 3 slots; the 7 config bytes
		// hold one byte per setting.
		datBuffer = new byte[86];
		cfgBuffer = new byte[7];
		// Keeps -1 unless a stored config replaces it; packConfig stores it as the byte -1.
		lastRecord = -1;
		extraFlag = 0;
		recordStore = null;
		slots = new Slot[3];
		for(int i = 0; i < 3; i++)
			slots[i] = new Slot();

		loadConfig();
		loadData();
	}

	/**
	 * Returns one more than the largest stamp: stamps 0, 3 and 2 give 4. The most recently reset
	 * slot therefore holds the highest stamp.
	 */
	private int nextSlotNumber()
	{
		int i = 0;
		for(int j = 0; j < 3; j++)
			if(slots[j].stamp > i)
				i = slots[j].stamp;

		return i + 1;
	}

	public final void resetSlot(int i)
	{
		// Resetting also selects the slot. Its marks start at 1, while fresh data sets them to 0.
		selected = i;
		slots[i].stamp = nextSlotNumber();
		slots[i].score = 0;
		slots[i].moves = 0;
		slots[i].hits = 0;
		slots[i].misses = 0;
		slots[i].combo = 0;
		slots[i].time = 0;
		slots[i].bestTime = 0;
		slots[i].bestScore = 0;
		slots[i].marks[0] = 1;
		slots[i].marks[1] = 1;
		slots[i].marks[2] = 1;
	}

	public final void packConfig()
	{
		// Each value is cut to one byte, so values outside -128 to 127 wrap.
		cfgBuffer[0] = (byte)musicVolume;
		cfgBuffer[1] = (byte)sfxVolume;
		cfgBuffer[2] = (byte)difficulty;
		cfgBuffer[3] = (byte)theme;
		cfgBuffer[4] = (byte)mode;
		cfgBuffer[5] = (byte)lastRecord;
		cfgBuffer[6] = (byte)extraFlag;
	}

	public final void saveConfig()
	{
		packConfig();
		try
		{
			recordStore = RecordStore.openRecordStore("portriss.cfg", true);
			// Record 1 must already exist, which loadConfig ensures. Any failure is swallowed, the
			// store is closed and the config is not saved.
			recordStore.setRecord(1, cfgBuffer, 0, cfgBuffer.length);
			recordStore.closeRecordStore();
			return;
		}
		catch(Exception _ex)
		{
			closeStore();
			return;
		}
	}

	public final void loadConfig()
	{
		try
		{
			recordStore = RecordStore.openRecordStore("portriss.cfg", true);
			if(recordStore.getNumRecords() == 0)
			{
				// lastRecord and extraFlag keep their constructor values -1 and 0 here.
				musicVolume = 1;
				sfxVolume = 1;
				difficulty = 1;
				theme = 1;
				mode = 0;
				packConfig();
				recordStore.addRecord(this.cfgBuffer, 0, this.cfgBuffer.length);
			} else
			{
				// The buffer becomes the stored array. A record shorter than 7 bytes throws
				// partway, leaving only the earlier fields updated.
				cfgBuffer = recordStore.getRecord(1);
				musicVolume = cfgBuffer[0];
				sfxVolume = cfgBuffer[1];
				difficulty = cfgBuffer[2];
				theme = cfgBuffer[3];
				mode = cfgBuffer[4];
				lastRecord = cfgBuffer[5];
				extraFlag = cfgBuffer[6];
				// Caps values that are too high: difficulty 5 becomes 2, theme 3 becomes 1 and
				// mode 4 becomes 0. Negative bytes pass through unchanged.
				if(difficulty >= 3)
					difficulty = 2;
				if(theme >= 3)
					theme = 1;
				if(mode >= 3)
					mode = 0;
			}
			recordStore.closeRecordStore();
			return;
		}
		catch(Exception _ex)
		{
			closeStore();
			return;
		}
	}

	/**
	 * Splits into four bytes, most significant first: 258 becomes {0, 0, 1, 2}.
	 */
	private byte[] intToBytes(int i)
	{
		byte abyte0[] = new byte[4];
		abyte0[0] = (byte)((-16777216 & i) >>> 24);
		abyte0[1] = (byte)((0xff0000 & i) >>> 16);
		abyte0[2] = (byte)((65280 & i) >>> 8);
		abyte0[3] = (byte)(255 & i);
		return abyte0;
	}

	public final void packData()
	{
		datBuffer[0] = (byte)level;
		datBuffer[1] = (byte)stage;
		datBuffer[2] = (byte)lives;
		datBuffer[3] = (byte)speed;
		datBuffer[4] = (byte)selected;
		for(int i = 0; i < 3; i++)
		{
			// Each slot's block starts at 5+27i. Inside it, stamp takes bytes 0-3, score 4-7,
			// moves, hits, misses and combo 8-11, time 12-15, marks 16-18, bestTime 19-22 and
			// bestScore 23-26. Slot 2 therefore ends at byte 85, the last one.
			System.arraycopy(intToBytes(slots[i].stamp), 0, datBuffer, 5 + 27 * i, 4);
			System.arraycopy(intToBytes(slots[i].score), 0, datBuffer, 9 + 27 * i, 4);
			// These single-byte fields wrap above 127.
			datBuffer[13 + 27 * i] = (byte)slots[i].moves;
			datBuffer[14 + 27 * i] = (byte)slots[i].hits;
			datBuffer[15 + 27 * i] = (byte)slots[i].misses;
			datBuffer[16 + 27 * i] = (byte)slots[i].combo;
			System.arraycopy(intToBytes(slots[i].time), 0, datBuffer, 17 + 27 * i, 4);
			datBuffer[21 + 27 * i] = (byte)slots[i].marks[0];
			datBuffer[22 + 27 * i] = (byte)slots[i].marks[1];
			datBuffer[23 + 27 * i] = (byte)slots[i].marks[2];
			System.arraycopy(intToBytes(slots[i].bestTime), 0, datBuffer, 24 + 27 * i, 4);
			System.arraycopy(intToBytes(slots[i].bestScore), 0, datBuffer, 28 + 27 * i, 4);
		}

	}

	public final void saveData()
	{
		packData();
		try
		{
			recordStore = RecordStore.openRecordStore("portriss.dat", true);
			// setRecord fails unless record 1 exists; loadData adds it on a first run.
			recordStore.setRecord(1, datBuffer, 0, 86);
			recordStore.closeRecordStore();
			return;
		}
		catch(Exception _ex)
		{
			closeStore();
			return;
		}
	}

	// A failed read or write leaves the store open, so it is closed here. Where the open itself
	// failed, the close throws and is ignored.
	private void closeStore()
	{
		try
		{
			recordStore.closeRecordStore();
		}
		catch(Exception _ex)
		{
		}
	}

	public final void loadData()
	{
		try
		{
			recordStore = RecordStore.openRecordStore("portriss.dat", true);
			if(recordStore.getNumRecords() == 0)
			{
				// Stamps start at 0, so the first resetSlot gives stamp 1.
				level = 1;
				stage = 1;
				lives = 9;
				speed = 1;
				selected = 0;
				for(int i = 0; i < 3; i++)
				{
					slots[i].stamp = 0;
					slots[i].score = 0;
					slots[i].moves = 0;
					slots[i].hits = 0;
					slots[i].misses = 0;
					slots[i].combo = 0;
					slots[i].time = 0;
					slots[i].bestTime = 0;
					slots[i].bestScore = 0;
					slots[i].marks[0] = 0;
					slots[i].marks[1] = 0;
					slots[i].marks[2] = 0;
				}

				packData();
				recordStore.addRecord(this.datBuffer, 0, 86);
			} else
			{
				// Single bytes read back signed: a moves value of 200 stored as one byte returns
				// as -56.
				datBuffer = recordStore.getRecord(1);
				level = datBuffer[0];
				stage = datBuffer[1];
				lives = datBuffer[2];
				speed = datBuffer[3];
				selected = datBuffer[4];
				for(int j = 0; j < 3; j++)
				{
					// Rebuilds the big-endian int. The 0xff masks stop negative bytes from
					// sign-extending over the higher bits.
					slots[j].stamp = ((0xff & datBuffer[5 + 27 * j]) << 24 | (0xff & datBuffer[6 + 27 * j]) << 16 | (0xff & datBuffer[7 + 27 * j]) << 8 | 0xff & datBuffer[8 + 27 * j]);
					slots[j].score = ((0xff & datBuffer[9 + 27 * j]) << 24 | (0xff & datBuffer[10 + 27 * j]) << 16 | (0xff & datBuffer[11 + 27 * j]) << 8 | 0xff & datBuffer[12 + 27 * j]);
					slots[j].moves = datBuffer[13 + 27 * j];
					slots[j].hits = datBuffer[14 + 27 * j];
					slots[j].misses = datBuffer[15 + 27 * j];
					slots[j].combo = datBuffer[16 + 27 * j];
					slots[j].time = ((0xff & datBuffer[17 + 27 * j]) << 24 | (0xff & datBuffer[18 + 27 * j]) << 16 | (0xff & datBuffer[19 + 27 * j]) << 8 | 0xff & datBuffer[20 + 27 * j]);
					slots[j].marks[0] = datBuffer[21 + 27 * j];
					slots[j].marks[1] = datBuffer[22 + 27 * j];
					slots[j].marks[2] = datBuffer[23 + 27 * j];
					slots[j].bestTime = ((0xff & datBuffer[24 + 27 * j]) << 24 | (0xff & datBuffer[25 + 27 * j]) << 16 | (0xff & datBuffer[26 + 27 * j]) << 8 | 0xff & datBuffer[27 + 27 * j]);
					slots[j].bestScore = ((0xff & datBuffer[28 + 27 * j]) << 24 | (0xff & datBuffer[29 + 27 * j]) << 16 | (0xff & datBuffer[30 + 27 * j]) << 8 | 0xff & datBuffer[31 + 27 * j]);
				}

			}
			recordStore.closeRecordStore();
			return;
		}
		catch(Exception _ex)
		{
			closeStore();
			return;
		}
	}

	public int level;
	public int stage;
	public int lives;
	public int speed;
	public int selected;
	public Slot slots[];
	public int musicVolume;
	public int sfxVolume;
	public int difficulty;
	public int theme;
	public int mode;
	/**
	 * Replaced by the array read from the store after a successful load.
	 */
	public byte datBuffer[];
	public byte cfgBuffer[];
	public int lastRecord;
	public int extraFlag;
	/**
	 * Shared by every load and save. closeStore closes whatever store was opened last.
	 */
	public RecordStore recordStore;
}
