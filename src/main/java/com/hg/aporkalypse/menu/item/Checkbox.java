package com.hg.aporkalypse.menu.item;

import com.hg.aporkalypse.HG;
import com.hg.j2me.J2MEActivity;
import com.hg.j2me.lcdui.Graphics;

public class Checkbox extends Button {

	protected byte option;
	protected byte group;
	protected byte value;


	public Checkbox(int label, byte option, byte group, byte value) {
		super(label);
		this.option = option;
		this.group = group;
		this.value = value;
	}


	public Checkbox(String label, byte option, byte group, byte value) {
		super(label);
		this.option = option;
		this.group = group;
		this.value = value;
	}


	/**
	 * Processes a click event.
	 * 
	 * <P>
	 * If the checkbox is OFF, just turn it on and if it is a group, all others of the group will be turned off. If it is ON, check
	 * which group it belongs to. If the option is ungrouped than just turn it off. If there are other options in a group, do nothing
	 * (option cannot be turned off).
	 */
	public boolean onClick() {
		byte newValue = 0;

		// Group 0 means ungrouped: the option toggles between this box's value and 0.
		if (group == 0) {
			if (!isChecked()) {
				newValue = value;
			}
			HG.setOption(option, newValue, J2MEActivity.getInstance());
		} else {
			// In a group, clicking a checked box does nothing, so one box in the group always
			// stays on.
			if (!isChecked()) {
				HG.setOption(option, value, J2MEActivity.getInstance());

				int count = menu.getMenuItemCount();

				while (--count >= 0) {

					if (menu.getMenuItem(count) instanceof Checkbox) {
						Checkbox checkbox = (Checkbox) menu.getMenuItem(count);
						// Boxes that share this option are skipped because they already lost the
						// shared stored value; only other options in the group are set to 0.
						if (checkbox.group == this.group && checkbox.option != this.option) {
							HG.setOption(checkbox.option, 0, J2MEActivity.getInstance());
						}
					}
				}
			}
		}

		// Every click is reported as handled.
		return true;
	}


	/**
	 * Overwrites draw routine. Does not draw anything.
	 */
	public void draw(Graphics g) {
	}


	public boolean isChecked() {
		// "Checked" means the stored option equals this box's value, so several boxes on one
		// option act like radio buttons.
		return HG.getOption(option, J2MEActivity.getInstance()) == value;
	}

}
