package com.hg.aporkalypse.game.view;

/**
 * The view on the map: the screen centre shows the world pixel centerX * TILE_WIDTH + subX,
 * centerY * TILE_HEIGHT + subY (subY includes the height of the layer looked at). It takes the
 * game input that is not handled elsewhere.
 */
public interface Camera {

	int getCenterX();

	int getCenterY();

	/** The layer looked at, or -1 for the highest block of the centre column. */
	int getCenterZ();

	int getSubX();

	int getSubY();

	int getSubZ();

	boolean drawSelector();

	void tick();

	void updateOptions();

	void onKeyPressed(int vkeyCode, boolean repeat);

	void onKeyReleased(int vkeyCode);

	void onPointerClick(int x, int y);

	void onPointerPress(int x, int y);

	void onPointerRelease(int x, int y);

	void onPointerDrag(int x, int y, int oldX, int oldY);

	void onPointerHold(int x, int y);

	void onJoystickMove(int padId, float x, float y, float oldX, float oldY);

	void onJoystickPress(int padId, float x, float y);

	void onJoystickRelease(int padId, float x, float y);
}
