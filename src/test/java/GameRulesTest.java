/*
 * Checks the rules of play on a first-level game from Phone.play, with an empty board and cleared
 * lanes, by setting GameCanvas fields directly, running frames, and reading phase, score, lives,
 * moves and cells back. Cells are indexed [row][column], and the player starts on column 3 of row
 * 10.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The rules of play that the jobs rest on, run through GameCanvas's own update() and paint().
 */
public class GameRulesTest
{
	/**
	 * Sets level, score and counts, lets the clock run out in one frame and returns phase: 4 when
	 * the goal is met, 5 when not.
	 */
	static int endOfLevel(int level, int score, int[] collected) throws Exception
	{
		GameCanvas game = Phone.play();
		game.level = level;
		game.score = score;
		game.collected = collected;
		game.timeLeft = 1;
		Phone.frames(game, 1);
		return game.phase;
	}

	@Test
	public void levelGoalsAreDecidedWhenTheClockRunsOut() throws Exception
	{
		// Levels 0 and 1 need 2000 points, levels 2 and 3 one of each of four kinds, level 4 four
		// of each; one short fails.
		for (int level = 0; level < 2; level++)
		{
			assertEquals(5, endOfLevel(level, 1999, new int[4]));
			assertEquals(4, endOfLevel(level, 2000, new int[4]));
		}
		for (int level = 2; level < 4; level++)
		{
			assertEquals(5, endOfLevel(level, 5000, new int[] {1, 1, 1, 0}));
			assertEquals(4, endOfLevel(level, 0, new int[] {1, 1, 1, 1}));
		}
		assertEquals(5, endOfLevel(4, 5000, new int[] {4, 4, 4, 3}));
		assertEquals(4, endOfLevel(4, 0, new int[] {4, 4, 4, 4}));

		// With time left, reaching 2000 keeps play in phase 0 and only starts goalTimer.
		GameCanvas game = Phone.play();
		game.score = 2000;
		Phone.frames(game, 1);
		assertEquals(0, game.phase);
		assertTrue(game.goalTimer > 0);
	}

	@Test
	public void livesAreLostOnBrokenCellsAndCowsAndTheLastHitFails() throws Exception
	{
		GameCanvas game = Phone.play();
		// Stepping onto type 10 costs a life and sets moveMode 2; 16 frames later the player is
		// back on the start cell.
		game.cellType[10][4] = 10;
		Phone.step(game, Phone.RIGHT);
		Phone.frames(game, 4);
		assertEquals(2, game.lives);
		assertEquals(2, game.moveMode);
		Phone.frames(game, 16);
		assertEquals(3, game.playerCol);
		assertEquals(10, game.playerRow);
		assertEquals(0, game.moveMode);

		// A cow over the player in lane 4, on board row 9.
		game.playerRow = game.targetRow = 9;
		Phone.paint(game);
		game.cowX[0][4] = game.playerSprite.posX;
		Phone.frames(game, 1);
		assertEquals(1, game.lives);

		// With no lives left, a type 10 cell under the player ends the level in phase 5.
		game.lives = 0;
		game.moveMode = 0;
		game.cellType[9][3] = 10;
		Phone.frames(game, 1);
		assertEquals(5, game.phase);
	}

	@Test
	public void cowsDropBrokenCellsInTheSixteenPixelColumnUnderThem() throws Exception
	{
		GameCanvas game = Phone.play();
		// Every lane's first cow at x 100, over column 6 (x 96 to 111); with tick 7 this frame
		// leaves exactly one odd row from 1 to 9 broken there.
		for (int lane = 0; lane < 5; lane++) game.cowX[0][lane] = 100;
		game.tick = 7;
		Phone.frames(game, 1);
		int broken = 0;
		for (int row = 1; row < 11; row += 2)
		{
			if (game.cellType[row][6] == 10) broken++;
		}
		assertEquals(1, broken);
	}

	@Test
	public void pickupsCountPerKindAndAdvanceTheCycle() throws Exception
	{
		GameCanvas game = Phone.play();
		// Type 7 on the player's own cell is picked up each frame: four give 400 points, count as
		// kind 1 and take cycleCount from 0 to 1.
		for (int i = 0; i < 4; i++)
		{
			game.cellType[10][3] = 7;
			Phone.frames(game, 1);
		}
		assertEquals(400, game.score);
		assertEquals(4, game.collected[1]);
		assertEquals(0, game.collected[0]);
		assertEquals(1, game.cycleCount);

		// Kind 0's fourth pickup with cycleCount 3 wraps cycleCount to 0.
		game.collected[0] = 3;
		game.cycleCount = 3;
		game.cellType[10][3] = 6;
		Phone.frames(game, 1);
		assertEquals(0, game.cycleCount);

		// In level 4 only the kind that cycleCount selects appears, and the HUD shows it.
		game.level = 4;
		game.cycleCount = 2;
		Phone.frames(game, 70);
		int pickups = 0;
		for (int row = 0; row < 11; row++)
		{
			for (int col = 0; col < 8; col++)
			{
				int type = game.cellType[row][col];
				// Pickups are types 6 to 9, so cycleCount 2 leaves only type 8.
				if (type >= 6 && type <= 9)
				{
					assertEquals(8, type);
					pickups++;
				}
			}
		}
		assertTrue(pickups > 0);
		assertEquals(2, game.hudSprite.index);
	}

	@Test
	public void typeElevenDrainsPointsAndVibrates() throws Exception
	{
		final GameCanvas game = Phone.play();
		game.soundOn = 1;
		game.vibrateOn = 1;
		game.cellType[10][4] = 11;
		// Five points drain to 0 over nine frames, with vibration and exactly one sound request.
		game.score = game.sessionPoints = 5;
		Phone.step(game, Phone.RIGHT);
		String printed = Phone.printed(new Runnable() { public void run() { Phone.frames(game, 9); } });
		assertEquals(4, game.playerCol);
		assertEquals(0, game.score);
		assertEquals(0, game.sessionPoints);
		assertTrue(printed.contains("Vibra"));
		// Splitting on the phrase gives one piece more than it occurs.
		assertEquals(1, printed.split("Sound: play").length - 1);
	}

	@Test
	public void stepsAreBlockedByTypesOneToFiveAndTheEdge() throws Exception
	{
		GameCanvas game = Phone.play();
		// Types 1 and 5 beside the player and the bottom edge block; type 6 above does not, so UP
		// starts a step (moveMode 1) to row 9.
		game.cellType[10][4] = 1;
		game.cellType[10][2] = 5;
		game.cellType[9][3] = 6;
		int[] blocked = {Phone.RIGHT, Phone.LEFT, Phone.DOWN};
		for (int i = 0; i < blocked.length; i++)
		{
			Phone.step(game, blocked[i]);
			assertEquals(0, game.moveMode);
		}
		Phone.step(game, Phone.UP);
		assertEquals(1, game.moveMode);
		assertEquals(9, game.targetRow);
	}

	@Test
	public void sheepAreMountedByAStepAndLeftDown() throws Exception
	{
		GameCanvas game = Phone.play();
		game.playerRow = game.targetRow = 8;
		game.laneDirection[4] = 1;
		// Three updates move it 3 px left each, to stand under the player as the step ends.
		game.sheepX[0][4] = 57;
		Phone.step(game, Phone.DOWN);
		Phone.frames(game, 3);
		assertEquals(3, game.moveMode);
		assertEquals(4, game.ridingLane);

		// DOWN while riding steps off onto row 10 and ends the ride.
		Phone.step(game, Phone.DOWN);
		assertEquals(0, game.moveMode);
		assertEquals(10, game.playerRow);
	}

	@Test
	public void jumpingOffAtTheRightEdgeLandsOnTheLastColumn() throws Exception
	{
		GameCanvas game = Phone.play();
		game.moveMode = 3;
		game.ridingSlot = 0;
		game.ridingLane = 2;
		// x 121 lies past column 7's start at 112; the jump lands on column 7, the last of eight.
		game.sheepX[0][2] = 121;
		Phone.step(game, Phone.UP);
		assertEquals(0, game.moveMode);
		assertEquals(7, game.playerCol);
		assertEquals(4, game.playerRow);
	}
}
