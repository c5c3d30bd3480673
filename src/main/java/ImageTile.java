/*
 * Draws one frame of a grid-split image at posX,posY, clipped to the rectangle set by setBounds.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageTile
{
	Image image;
	int posX, posY;
	int frameWidth;
	int frameHeight;
	int columns, rows;

	byte tag, markerByte, wideByte;
	int index;
	int frameCount;
	int extra;
	int clipLeft, clipRight, clipTop, clipBottom;

	public ImageTile(Image image, int columns, int rows)
	{
		this.columns = columns;
		this.rows = rows;
		this.image = image;

		// Calculate dimensions
		frameWidth = this.image.getWidth() / columns;
		frameHeight = this.image.getHeight() / rows;
		frameCount = this.columns * this.rows;
	}

	public ImageTile(Image img)
	{
		// create a non-tiled image object
		image = img;
		frameWidth = image.getWidth();
		frameHeight = image.getHeight();
		rows = columns = 1;
		frameCount = 1;
	}

	public final int draw(Graphics g)
	{
		int drawCount = 0;
		int drawHeight, drawWidth, sX = 0, sY = 0, sLeft = 0, sTop = 0;

		// Frames are numbered row by row; with 4 columns and 16-pixel frames, index 5 starts at
		// sLeft 16 and one frame height down.
		sLeft = index % columns * frameWidth;
		sTop = index / columns * frameHeight;
		sX = posX;
		sY = posY;
		drawWidth = frameWidth;
		drawHeight = frameHeight;

		// Clip the frame against the bounds
		{
			if (sX < clipLeft)
			{
				drawWidth -= clipLeft - sX;
				sX = clipLeft;
			}
			if (posY < clipTop)
			{
				drawHeight -= clipTop - sY;
				sY = clipTop;
			}
			// Clip bounds start at zero, so until setBounds is called every frame ends with no
			// width and nothing is drawn.
			if (sX > clipRight - drawWidth)
			{
				drawWidth = clipRight - sX;
			}
			if (sY > clipBottom - drawHeight)
			{
				drawHeight = clipBottom - sY;
			}
			if ((drawWidth > 0) && (drawHeight > 0))
			{
				g.setClip(sX, sY, drawWidth, drawHeight);
				// The whole sheet is drawn shifted so the chosen frame lands at posX,posY, and the
				// clip set above hides the other frames.
				g.drawImage(image, posX - sLeft, posY - sTop, 0);
				drawCount++;
			}
		}
		return drawCount;
	}

	public void setBounds(int left, int top, int right, int bottom)
	{
		clipLeft = left;
		clipTop = top;
		clipRight = right;
		clipBottom = bottom;
	}
}
