/*
 * Keeps a fixed-size descending table of scores and names and draws it as numbered rows.
 */
import javax.microedition.lcdui.Graphics;

public class HighScores
{
	int size;
	int[] scores;
	String[] names;

	public HighScores(int size)
	{
		this.size = size;
		scores = new int[size];
		names = new String[size];

		for (int i=0; i<size; i++)
		{
			scores[i] = 0;
			names[i] = ".....";
		}
	}

	public boolean qualifies(int score)
	{
		if (scores[size-1] < score) return true;
		return false;
	}

	public void insert(int score, String name)
	{
		int tempScore;
		String tempName;
		boolean inserted = false;

		for (int i=0; i<size; i++)
		{
			tempScore = scores[i];
			tempName = names[i];

			// A new score takes the first slot it beats, then each later entry moves down one and
			// the last drops off: 50,30,10 plus 40 gives 50,40,30, and a tie lands below the older
			// entry.
			if ((score > tempScore) || inserted)
			{
				scores[i] = score;
				names[i] = name;
				score = tempScore;
				name = tempName;
				inserted = true;
			}
		}
	}

	public void draw(Graphics g)
	{
		for (int i=0; i<size; i++)
		{
			g.drawString(""+(i+1)+".",15,50+i*12,0);
			g.drawString(""+scores[i],35,50+i*12,0);
			g.drawString(names[i],75,50+i*12,0);
		}
	}
}
