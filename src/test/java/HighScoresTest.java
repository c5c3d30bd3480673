/*
 * Checks that HighScores keeps a fixed number of rows in descending order and admits only scores
 * above the lowest.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HighScoresTest
{
	@Test
	public void insertKeepsDescendingOrderPutsEqualScoresBelowAndDropsTheLast()
	{
		HighScores scores = new HighScores(3);
		scores.insert(100, "A");
		scores.insert(300, "B");
		// An equal score goes below the one already there; a later insert of 200 pushes out the
		// lowest row.
		scores.insert(100, "C");
		assertArrayEquals(new int[] {300, 100, 100}, scores.scores);
		assertArrayEquals(new String[] {"B", "A", "C"}, scores.names);

		scores.insert(200, "D");
		assertArrayEquals(new int[] {300, 200, 100}, scores.scores);
		assertArrayEquals(new String[] {"B", "D", "A"}, scores.names);
	}

	@Test
	public void onlyAScoreAboveTheLowestQualifies()
	{
		HighScores scores = new HighScores(2);
		scores.insert(50, "A");
		scores.insert(40, "B");
		assertFalse(scores.qualifies(40));
		assertTrue(scores.qualifies(41));
	}
}
