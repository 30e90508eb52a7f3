package com.hg.aporkalypse.menu.item;

import com.hg.aporkalypse.HG;
import com.hg.aporkalypse.conf.Config;
import com.hg.aporkalypse.game.MenuImpl;
import com.hg.aporkalypse.menu.Menu;
import com.hg.aporkalypse.sound.Sound;
import com.hg.aporkalypse.util.Gfx;
import com.hg.j2me.J2MEActivity;
import com.hg.j2me.lcdui.Graphics;

public class Slider extends AbstractItem {
	
	protected byte option; 
	protected int minValue;
	protected int maxValue;
	protected int stepping;
	protected int steps;
	protected int value;
	
	private int timeKeydown = 0;

	
	/**
	 * Unused default constructor without parameters.
	 */
	@SuppressWarnings("unused")
	private Slider() {
	}
	

	public Slider(byte option, int minValue, int maxValue,  int stepping, int steps) {
		super();
		
		this.isSelectable = true;
		
		// Exactly one of steps and stepping is derived from the other. Example: range 0..100 with
		// steps 10 gives stepping 10. When steps is 0, stepping must not be 0.
		if (steps == 0) {
			steps = (maxValue - minValue) / stepping;
		} else {
			stepping = (maxValue - minValue) / steps;
		}
		
		this.option = option;
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.stepping = stepping;
		this.steps = steps;
	}

	
	/** 
	 * Overrides {@link AbstractItem#revalidate()}.
	 * <P>
	 * Nothing to do here.
	 */
	public void revalidate() {
	}


	/**
	 * Overrides {@link AbstractItem#onKeyPressed(int, boolean, boolean)}.
	 */
	public boolean onKeyPressed(int vkeyCode, boolean doubleClick, boolean repeat) {
		int newValue;
		int oldValue = newValue = getValue();

		switch (vkeyCode) {
		
			case 3:
				//timekeydown to avoid fast value changes
				if (!repeat) timeKeydown = HG.NOW;
				// A held key moves the value once, then waits until more than 300 units of HG.NOW
				// have passed since the first press before repeating.
				if (repeat && (HG.NOW - timeKeydown) <= 300) break;
				newValue -= stepping;
				// Clamped to the range here, so an unchanged value at a limit skips setValue.
				if (newValue < minValue) {
					newValue = minValue;
				}
				break;

			case 4:
				//timekeydown to avoid fast value changes
				if (!repeat) timeKeydown = HG.NOW;
				if (repeat && (HG.NOW - timeKeydown) <= 300) break;
				newValue += stepping;
				if (newValue > maxValue) {
					newValue = maxValue;
				}
				break;
		}
		
		if (oldValue != newValue) {
			setValue(newValue);
		}
		
		// the key event is never consumed by a slider
		return false;
	}
	
	
	/** Overrides {@link AbstractItem#onPointerPressed(int, int, boolean)}. 
	 *  The slider reacts on pointer press exactly like on pointer move. */
	public boolean onPointerPressed(int x, int y, boolean performedClick) {
		// A press sets the value from the pointer position, the same way a drag does.
		return onPointerMoved(x, y, x, y);
	}
	
	
	/** 
	 * Overrides {@link AbstractItem#onPointerMoved(int, int, int, int)}. 
	 * 
	 * <P>
	 * Sets the slider's value from the pointer's horizontal position in the menu area.
	 */
	public boolean onPointerMoved(int toX, int toY, int fromX, int fromY) {
		int lm = menu.menuAreaLeft;
		int lw = menu.menuAreaWidth;
		
		// Maps the pointer to 0..100 across the menu area. Example: left 10, width 200, x 110
		// gives 50, which is value 50 for range 0..100. menuAreaWidth must not be 0.
		int key = (toX - lm) * 100 / lw;
		if (key < 0) {
			key = 0;
		} else if (key > 100) {
			key = 100;
		}

		int newValue = key * (maxValue - minValue) / 100 + minValue;
		
		if (stepping > 1) {
			newValue += stepping / 2;
			newValue = (newValue / stepping * stepping);
		}

		setValue(newValue);
		// Pointer events are never consumed by a slider.
		return false;
	}
	
	
	/**
	 * Clamps to [minValue, maxValue]. A non-negative option also writes the value to the stored
	 * options; otherwise only the local field holds it.
	 */
	public void setValue(int aValue) {
		
		if (aValue > maxValue) {
			aValue = maxValue;
		}
		
		if (aValue < minValue) {
			aValue = minValue;
		}
		
		this.value = aValue;
		
		if (option >= 0) {
			int oldValue = HG.getOption(option, J2MEActivity.getInstance());
			
			HG.setOption(this.option, aValue, J2MEActivity.getInstance());
			
			// a changed volume option updates the volume of the demo sound
			if (aValue != oldValue) {
				
				int resetSlider = -1;// anything different to -1 is to be reset
				
				// Only options 4 and 5 update the demo sound's volume, and only when the stored
				// value changed.
				switch (option) {
					case 4:
						Sound.updateOptionsVolume(option, MenuImpl.getPreferredDemoLoop(menu));
						break;
					case 5:
						Sound.updateOptionsVolume(option, MenuImpl.getPreferredDemoSound(menu));
						break;
				}
				
				if (resetSlider != -1) {
					for (int i=0; i<menu.getMenuItemCount(); i++) {
						if (menu.getMenuItem(i) instanceof Slider) {
							Slider sliderItem = (Slider) menu.getMenuItem(i);
							if (sliderItem.option == resetSlider) {
								HG.setOption(sliderItem.option, sliderItem.minValue, J2MEActivity.getInstance());
								return;
							}
						}
					}
				}
			}
		}
	}
	
	
	/**
	 * With an option, the stored setting is the value and the local field is not read.
	 */
	public int getValue() {
		if (option >= 0) {
			return HG.getOption(this.option, J2MEActivity.getInstance());
		} else {
			return this.value;
		}
	}
	
	
	public int getOption() {
		return option;
	}
	
	
	/**
	 * Draw slider's border.
	 * 
	 * @param g Graphics instance to draw on
	 */
	public void drawBorder(Graphics g) {
		if (isSelected()) {
		}
	}
	
	
	/** Overrides {@link AbstractItem#draw(Graphics)}. */
	public void draw(Graphics g) {

		drawBorder(g);

		// Text baseline offset is 10/8 of Config.SCALE below the item top.
		Menu.currentItemTextY = Menu.currentItemY + Config.SCALE * 10 / 8;
		
		int curValue = getValue();
		// Shown as a percent of maxValue. Example: stored 50 with max 200 shows 25%.
		int showValue = curValue * 100 / maxValue;
		
		menu.drawFixedItemText(g, String.valueOf(showValue) + "%", 2, Graphics.HCENTER | Graphics.TOP, isSelected() ? 1 : 0, isSelected() ? Gfx.getColor(19) : Gfx.getColor(15), Gfx.getColor(20), Menu.currentItemTextY);
		
		// Advances the shared cursor by the height of font 3.
		Menu.currentItemY += Gfx.getFontHeight(3);
	}
	
}
