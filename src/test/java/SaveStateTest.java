/*
 * Tests settings and progress by saving them and reading them back into a fresh SaveState. Before
 * each test, both record stores are deleted so that the constructor meets a first run. The tests
 * set public fields and call saveConfig or saveData, then build a new SaveState and read the
 * values it loaded. The same checks also cover clamping and resetSlot's stamping.
 */
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

public class SaveStateTest {
	@Before
	public void firstRun() throws Exception {
		Host.midlet();
		delete("portriss.cfg");
		delete("portriss.dat");
	}

	private static void delete(String name) {
		// A store that does not exist yet throws here, which is the normal case on a first run, so
		// the exception is ignored.
		try {
			RecordStore.deleteRecordStore(name);
		} catch (Exception e) {
		}
	}

	private static int firstByte(String name) throws Exception {
		// The false flag opens the store without creating it, so this throws if the first run did
		// not write the store.
		RecordStore store = RecordStore.openRecordStore(name, false);
		int first = store.getRecord(1)[0];
		store.closeRecordStore();
		return first;
	}

	@Test
	public void firstRunMakesBothStoresWithDefaultsAndResetsEverySlot() throws Exception {
		SaveState state = new SaveState();
		assertEquals(1, firstByte("portriss.cfg"));
		assertEquals(1, firstByte("portriss.dat"));
		int[] settings = {state.musicVolume, state.sfxVolume, state.difficulty, state.theme, state.mode, state.lastRecord};
		assertEquals("[1, 1, 1, 1, 0, -1]", Arrays.toString(settings));
		int[] progress = {state.level, state.stage, state.lives, state.speed};
		assertEquals("[1, 1, 9, 1]", Arrays.toString(progress));

		// Dropping the progress store and loading again counts as a first run, so the resets made
		// just before leave no trace in what a new SaveState reads.
		state.resetSlot(2);
		state.resetSlot(1);
		delete("portriss.dat");
		state.loadData();
		state = new SaveState();
		for (int i = 0; i < 3; i++) {
			assertEquals(0, state.slots[i].stamp);
			assertEquals(0, state.slots[i].marks[0] + state.slots[i].marks[1] + state.slots[i].marks[2]);
		}
	}

	@Test
	public void settingsAreReadBackAndOutOfRangeValuesClamped() throws Exception {
		SaveState state = new SaveState();
		state.musicVolume = 0;
		state.sfxVolume = 2;
		state.difficulty = 2;
		state.theme = 2;
		state.mode = 1;
		state.lastRecord = 7;
		state.extraFlag = 1;
		state.saveConfig();
		state = new SaveState();
		int[] settings = {state.musicVolume, state.sfxVolume, state.difficulty, state.theme, state.mode, state.lastRecord, state.extraFlag};
		assertEquals("[0, 2, 2, 2, 1, 7, 1]", Arrays.toString(settings));

		// Out-of-range values act in two ways: difficulty 3 is cut to the top value 2, while theme
		// 3 and mode 3 fall back to their defaults 1 and 0.
		state.difficulty = 3;
		state.theme = 3;
		state.mode = 3;
		state.saveConfig();
		state = new SaveState();
		assertEquals(2, state.difficulty);
		assertEquals(1, state.theme);
		assertEquals(0, state.mode);
	}

	@Test
	public void progressIsReadBackForEverySlot() throws Exception {
		SaveState state = new SaveState();
		state.level = 4;
		state.stage = 3;
		state.lives = 2;
		state.speed = 5;
		state.selected = 1;
		for (int i = 0; i < 3; i++)
			fill(state.slots[i], i);
		state.saveData();
		state = new SaveState();
		assertEquals("[4, 3, 2, 5, 1]", Arrays.toString(new int[] {state.level, state.stage, state.lives, state.speed, state.selected}));
		for (int i = 0; i < 3; i++) {
			Slot expected = new Slot();
			fill(expected, i);
			// Every slot's fields are compared as one string, so a byte lost or misplaced in any
			// field fails with the whole slot shown.
			assertEquals(fields(expected), fields(state.slots[i]));
		}
	}

	// Ints over 2^24 and bytes with their top bit set inside them, different in every slot.
	private static void fill(Slot slot, int i) {
		slot.stamp = 0x1234567 + i;
		slot.score = 0x7F80FF00 + i;
		slot.moves = 10 + i;
		slot.hits = 20 + i;
		slot.misses = 30 + i;
		slot.combo = 40 + i;
		slot.time = 0x80818283 + i;
		slot.bestTime = 0x00FF80 + i;
		slot.bestScore = 0x5000000 + i;
		slot.marks[0] = 1;
		slot.marks[1] = i;
		slot.marks[2] = 2;
	}

	private static String fields(Slot s) {
		return Arrays.toString(new int[] {s.stamp, s.score, s.moves, s.hits, s.misses, s.combo, s.time, s.bestTime, s.bestScore, s.marks[0], s.marks[1], s.marks[2]});
	}

	@Test
	public void resetSlotTakesTheNewestStampAndMarks() throws Exception {
		SaveState state = new SaveState();
		state.slots[1].stamp = 4;
		state.slots[2].stamp = 2;
		state.slots[0].score = 9;
		// The newest stamp is 4, so the reset slot gets 4 + 1 = 5, becomes the selected slot,
		// loses its score and has all three marks set to 1.
		state.resetSlot(0);
		assertEquals(0, state.selected);
		assertEquals(5, state.slots[0].stamp);
		assertEquals(0, state.slots[0].score);
		assertEquals("[1, 1, 1]", Arrays.toString(state.slots[0].marks));
	}
}
