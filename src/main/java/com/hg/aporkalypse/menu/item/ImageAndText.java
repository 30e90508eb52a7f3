package com.hg.aporkalypse.menu.item;

import com.hg.aporkalypse.menu.Menu;
import com.hg.aporkalypse.util.Gfx;
import com.hg.aporkalypse.util.Language;
import com.hg.j2me.lcdui.Graphics;

/**
 * An extension of the item {@link Text} for drawing an item that draws an
 * image and a text label next to it. If there is not enough width left beside
 * the image, the image is drawn centered above the text label.
 */
public class ImageAndText extends Text {

	protected int image;
	protected int frame;
	protected int indent;
	protected int indentLines;
	protected int indentMin;


	/**
	 * Default constructor.
	 * 
	 * @param text   The label that is to be drawn
	 * @param anImage     The image shown with the label
	 * @param aFrame     The frame of the image that is shown
	 */
	public ImageAndText(int text, int anImage, int aFrame) {
		super(text);
		this.image = anImage;
		this.frame = aFrame;
	}
	
	
	/**
	 * Constructor that allows to set a minimum indentation from default.
	 * 
	 * @param text   The label that is to be drawn
	 * @param anImage     The image shown with the label
	 * @param aFrame     The frame of the image that is shown
	 * @param anIndent Minimum indentation of the text label beside the image
	 */
	public ImageAndText(int text, int anImage, int aFrame, int anIndent) {
		this(text, anImage, aFrame);
		this.indentMin = anIndent;
	}
	
	
	public ImageAndText(String text, int anImage, int aFrame) {
		super(text);
		this.image = anImage;
		this.frame = aFrame;
	}
	
	
	public void setMinIndent(int anIndent) {
		indentMin = anIndent;
	}
	
	
	/**
	 * Overrides {@link AbstractItem#revalidate()}.
	 * 
	 * <P>
	 * If the width of the area of the menu minus the width of the image is
	 * greater than 40px, the first lines of the label are indented to be drawn
	 * beside the image, as many as the image is tall. Otherwise the image is
	 * placed above the label.
	 */
	public void revalidate() {
		int fontH = Gfx.getFontHeight(font);
		int imageHeight = 0;
		int minLineW = 40;
		
		if (Gfx.isImageAvailable(image)) {
			int imageW = Gfx.getFrameWidth(image, frame);
			imageHeight = Gfx.getFrameHeight(image, frame);
			
			// The text starts at least 5px right of the image, or at indentMin if that is larger.
			indent = Math.max(imageW + 5, indentMin);
			// Example: menu width 176, image 40 wide gives 131 > 40, so text goes beside it; with
			// an image 30 high and font height 12, indentLines = 30 / 12 + 1 = 3.
			indentLines = (menu.menuAreaWidth - imageW - 5) <= minLineW || minLineW == 0 ? 0 : (imageHeight / fontH) + 1;
		} else {
			indent = 0;
			indentLines = 0;
		}
		
		lines = Language.breakLines(text, Gfx.getFont(font), menu.menuAreaWidth, indentLines, indent);
		
		if (indentLines == 0) {
			// Stacked layout: the image sits above all lines, plus a 5px gap.
			height = lines.length * fontH + imageHeight;

			// gap between image and text
			if (Gfx.isImageAvailable(image)) {
				height += 5;
			}
		} else {
			// Side-by-side layout: the item is as tall as the taller of image and text.
			height = Math.max(lines.length * fontH, imageHeight);
		}
	}
	
	
	public void draw(Graphics g) {
		int imageWidth = 0;
		int imageHeight = 0;
		int fontH = Gfx.getFontHeight(font);
		
		if (Gfx.isImageAvailable(image)) {
			imageWidth = Gfx.getFrameWidth(image, frame);
			imageHeight = Gfx.getFrameHeight(image, frame);
		}
		
		if (indentLines != 0) {
			int imageX = Menu.currentItemX;
			int imageY = Menu.currentItemY;

			// If the text is taller, the image is centered on the indented lines; otherwise the
			// text is moved down to center on the image.
			if (imageHeight < lines.length * fontH) {
				imageY += ((indentLines * fontH) - imageHeight) / 2;
			} else {
				Menu.currentItemY += ((imageHeight - lines.length * fontH) / 2);
			}
			
			Gfx.drawImage(g, imageX, imageY, image, frame, Graphics.LEFT | Graphics.TOP);
			Menu.currentItemX += indent;
			// the first lines are drawn beside the image
			menu.drawItemText(g, lines, 0, indentLines, 1, 4, style, color1, color2);
			// Undoes the indent on the shared static cursor so the remaining lines start at the
			// left edge.
			Menu.currentItemX -= indent;
			Menu.currentItemY += indentLines * fontH;
		} else if (Gfx.isImageAvailable(image)) {
			// draw centered image
			Gfx.drawImage(g, Menu.currentItemX + Menu.currentItemWidth / 2, Menu.currentItemY, image, frame, Graphics.HCENTER | Graphics.TOP);
			
			// gap below the image
			Menu.currentItemY += imageHeight + 5;
		}

		// Draws the lines from indentLines to the end, which is all lines when nothing was
		// indented.
		menu.drawItemText(g, lines, indentLines, lines.length, 1, 4, style, color1, color2);
	}
	
}
