package com.hg.aporkalypse.menuactivity;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Counts the animation steps of the menu screens and hands each step to the registered views.
 * Steps come from a timer thread, registration from the UI thread.
 */
public class AnimationController {

	public static interface AnimationStepListener {
		void nextAnimationStep(int currentStep);
	}

	private static AnimationController instance;

	private final CopyOnWriteArrayList<AnimationStepListener> listeners = new CopyOnWriteArrayList<AnimationStepListener>();
	private int step;

	public static synchronized AnimationController getInstance() {
		if (instance == null) {
			instance = new AnimationController();
		}
		return instance;
	}

	public void register(AnimationStepListener listener) {
		listeners.addIfAbsent(listener);
	}

	public void nextStep() {
		int current;
		synchronized (this) {
			current = ++step;
		}
		for (AnimationStepListener listener : listeners) {
			listener.nextAnimationStep(current);
		}
	}

	/** Removes all listeners; the step count goes on. */
	public void stop() {
		listeners.clear();
	}
}
