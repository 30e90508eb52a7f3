package com.hg.aporkalypse.menu.item;

import com.hg.aporkalypse.HG;
import com.hg.aporkalypse.util.Gfx;
import com.hg.aporkalypse.util.Language;
import com.hg.j2me.lcdui.Graphics;

/**
 * An extension of the abstract item {@link AbstractItem} for drawing a
 * button-like item with a label and a command.
 */
public class Button extends AbstractItem {

	protected String label;
	protected int command;
	protected int parameter;
	
	
	protected int textStyleNormal = 1;
	protected int textColorNormal1 = Gfx.getColor(15);
	protected int textColorNormal2 = Gfx.getColor(16);
	
	protected int textStyleSelected = 2;
	protected int textColorSelected1 = Gfx.getColor(19);
	protected int textColorSelected2 = Gfx.getColor(20);
	
	
	/**
	 * Default constructor for buttons. Initializes the item as selectable.
	 */
	public Button() {
		isSelectable = true;
	}
	
	
	/**
	 * Constructs a selectable button without a command.
	 * 
	 * @param label Index of a localized string in {@link Language} that is to
	 *              be drawn
	 */
	public Button(int label) {
		// A command of -1 is passed on to the game unchanged if the button is clicked.
		this(label, -1);
	}
	
	
	/**
	 * Constructs a selectable button.
	 * 
	 * @param aLabel String that should be drawn as the button's label
	 */
	public Button(final String aLabel) {
		this(aLabel, -1);
	}
	
	
	/**
	 * Constructs a selectable button.
	 * 
	 * @param label Index of a localized string in {@link Language} that is to
	 *              be drawn
	 */
	public Button(int label, int command) {
		this(label, command, 0);
	}
	
	
	/**
	 * Constructs a selectable button.
	 * 
	 * @param aLabel String that should be drawn as the button's label
	 */
	public Button(final String aLabel, int command) {
		this(aLabel, command, 0);
	}
	
	
	/**
	 * Constructs a selectable button.
	 * 
	 * @param label   Index of a localized string in {@link Language} that is to
	 *                be drawn
	 * @param command Command that will be issued to the game when the button
	 *                is pressed
	 */
	public Button(int label, int command, int parameter) {
		this(Language.get(label), command, parameter);
	}
	
	
	public void setLabel(int label) {
		setLabel(Language.get(label));
	}
	
	
	public void setLabel(String label) {
		// The stored label has special characters removed, so getLabel returns the stripped text,
		// not the raw string.
		this.label = Language.removeSpecialChars(label);
	}
	
	
	public void setNormalTextStyle(int style, int color1, int color2) {
		this.textStyleNormal = style;
		this.textColorNormal1 = color1;
		this.textColorNormal2 = color2;
	}
	
	
	public void setSelectedTextStyle(int style, int color1, int color2) {
		this.textStyleSelected = style;
		this.textColorSelected1 = color1;
		this.textColorSelected2 = color2;
	}
	
	
	/**
	 * Constructs a selectable button.
	 * 
	 * @param aLabel String that should be drawn as the button's label
	 * @param aCommand   Command that will be issued to the game when the button
	 *                   is pressed
	 */
	public Button(final String aLabel, int aCommand, int aParameter) {
		// Calls this() first so the label and command are set on an item already marked
		// selectable; the label then passes through setLabel, which strips special characters.
		this();
		setLabel(aLabel);
		setCommand(aCommand, aParameter);
	}
	
	
	/** Overrides {@link AbstractItem#revalidate()}. Does nothing here. */
	public void revalidate() {}
	
	
	/**
	 * Sets the command parameter that is issued to the game upon pressing this
	 * button. 
	 * 
	 * @param aCommand Command to issue when the button is pressed
	 */
	public void setCommand(int aCommand) {
		this.command = aCommand;
	}
	
	
	/**
	 * Sets the command parameter that is issued to the game upon pressing this
	 * button. 
	 * 
	 * @param aCommand Command to issue when the button is pressed
	 */
	public void setCommand(int aCommand, int aParameter) {
		this.command = aCommand;
		this.parameter = aParameter;
	}
	
	
	/**
	 * Returns the button's label.
	 * 
	 * @return the label that is drawn on the button
	 */
	public String getLabel() {
		return this.label;
	}
	
	
	/**
	 * Returns the button's command.
	 * 
	 * @return the command that is issued to the game upon pressing the button.
	 */
	public int getCommand() {
		return this.command;
	}
	
	
	public int getParameter() {
		return this.parameter;
	}
	
	
	/**
	 * Processes a click event.
	 * <P>
	 * The selected button issues its command.
	 */
	public boolean onClick() {
		if (isEnabled()) {
			// A disabled button issues nothing and returns false, so the caller sees the click as
			// unhandled.
			HG.handleCommand(command, parameter);
			
			return true;
		} else {
			return false;
		}
	}
	
	
	/**
	 * Draws a button: its border and its label.
	 */
	public void draw(Graphics g) {
		drawBorder(g);
		
		drawLabel(g);
	}
	
	
	protected void drawBorder(Graphics g) {
		if (isSelected() && HG.getActiveMenu() == menu) {
		}
	}
	
	
	protected void drawLabel(Graphics g) {
		int textStyle;
		int textColor1, textColor2;
		
		// A disabled button always uses style 0 and color 15, ignoring both configurable styles.
		if (!isEnabled()) {
			textStyle = 0;
			
			textColor1 = Gfx.getColor(15);
			textColor2 = 0;
		} else if (isSelected() && HG.getActiveMenu() == this.menu) {
			// The selected colors apply only while this button's menu is the active menu; a
			// selected item in an inactive menu is drawn with the normal colors.
			textStyle = this.textStyleSelected;
			
			textColor1 = this.textColorSelected1;
			textColor2 = this.textColorSelected2;
		} else {
			// Style and colors come from setNormalTextStyle; the style is 1 until it is called.
			textStyle = this.textStyleNormal;
			
			textColor1 = this.textColorNormal1;
			textColor2 = this.textColorNormal2;
		}
		
		// The four-argument drawLabel is empty in this class, so a subclass must override it for
		// any label to appear.
		drawLabel(g, textStyle, textColor1, textColor2);
	}
	
	
	protected void drawLabel(Graphics g, int textStyle, int textColor1, int textColor2) {
	}
	
}
