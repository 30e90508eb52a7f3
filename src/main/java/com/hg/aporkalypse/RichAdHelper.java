package com.hg.aporkalypse;

/**
 * Holds the state of rich (banner) ads for HG; only ad builds create it.
 */
public class RichAdHelper {

	public RichAdHelper() {
	}
}
