package com.hg.j2me;

import android.content.Intent;

/**
 * Receives the result of an activity started with a request code from
 * J2MEActivity.registerActivityResultListener.
 */
public interface IActivityResultListener {

	void onActivityResult(int requestCode, int resultCode, Intent data);
}
