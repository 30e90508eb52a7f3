package com.hg.aporkalypse.menuactivity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.hg.aporkalypse.R;

/**
 * Creates a {@link Dialog} displaying a message and modal buttons.
 * 
 */
public class DialogFactory {
	// ===========================================================
	// Fields
	// ===========================================================

	private static DialogFactory sInstance = null;

	// ===========================================================
	// Constructors
	// ===========================================================

	private DialogFactory() {
	}

	/**
	 * 
	 * @return returns a singleton instance of the DialogFactory
	 */
	public static DialogFactory getInstance() {
		// Created on first call and shared by every caller. The factory keeps no per-dialog state.
		if (sInstance == null) {
			sInstance = new DialogFactory();
		}
		return sInstance;
	}

	// ===========================================================
	// Methods
	// ===========================================================

	/**
	 * Creates a dialog with a single button
	 * @param activity The activity creating this dialog
	 * @param title The resource id of the title
	 * @param question A String resembling the question the user will have to answer
	 * @param buttonCenterImgRes The resource id of the center button
	 * @param listener The listener that is called when the user clicks on a button
	 * @return the created dialog
	 */
	public Dialog create(Activity activity, final int title, final String question, 
			final int buttonCenterImgRes, final View.OnClickListener listener){
		
		// Both variants inflate dlg_question and make visible only the buttons they use. Buttons
		// they don't use keep the visibility the layout gives them.
		View v = activity.getLayoutInflater().inflate(R.layout.dlg_question, null);
		
		TextView text = (TextView)v.findViewById(R.id.dlg_text);
		text.setText(question);
		
		final ImageButton btnCenter = (ImageButton) v.findViewById(R.id.dlg_button_center);
		btnCenter.setImageResource(buttonCenterImgRes);
		btnCenter.setVisibility(View.VISIBLE);
		
		// The psx_ image next to a button is made visible only when DecisionMaker reports psx
		// keys.
		if ( DecisionMaker.getInstance().hasPsxKeys() ) {
			ImageView psxImg = (ImageView)v.findViewById(R.id.psx_button_center);
			psxImg.setVisibility(View.VISIBLE);
		}
		
		Dialog d = new Dialog(activity, R.style.DialogStandardStyle);
		d.setTitle(title);
		
		d.setContentView(v);
		
		// This must come after the dialog exists, because DefaultClickListener dismisses that
		// dialog after a click.
		btnCenter.setOnClickListener(new DefaultClickListener(d, listener));
		
		d.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean consume = false;
				
				// Only DPAD_CENTER is consumed. Other keys, BACK included, get the dialog's
				// default handling, which can close it without calling the listener.
				switch ( keyCode ) {
					case KeyEvent.KEYCODE_DPAD_CENTER:
						btnCenter.performClick();
						consume = true;
						break;
				}
				
				return consume;
			}
		});

		return d;
	}
	
	/**
	 * Creates a dialog with two buttons
	 * @param activity The activity creating this dialog
	 * @param title The resource id of the title
	 * @param question A String resembling the question the user will have to answer
	 * @param buttonLeftImgRes The resource id of the left button
	 * @param buttonRightImgRes The resource id of the right button
	 * @param listener The listener that is called when the user clicks on one of the buttons
	 * @return the created {@link Dialog}
	 */
	public Dialog create(Activity activity, final int title, final String question, final int buttonLeftImgRes, final int buttonRightImgRes, final View.OnClickListener listener){
		View v = activity.getLayoutInflater().inflate(R.layout.dlg_question, null);
		
		TextView text = (TextView)v.findViewById(R.id.dlg_text);
		text.setText(question);
		
		final ImageButton btnLft = (ImageButton) v.findViewById(R.id.dlg_button_left);
		btnLft.setImageResource(buttonLeftImgRes);
		btnLft.setVisibility(View.VISIBLE);

		final ImageButton btnRt = (ImageButton) v.findViewById(R.id.dlg_button_right);
		btnRt.setImageResource(buttonRightImgRes);
		btnRt.setVisibility(View.VISIBLE);
		
		if ( DecisionMaker.getInstance().hasPsxKeys() ) {
			ImageView psxImgLft = (ImageView)v.findViewById(R.id.psx_button_left);
			psxImgLft.setVisibility(View.VISIBLE);
			
			ImageView psxImgRt = (ImageView)v.findViewById(R.id.psx_button_right);
			psxImgRt.setVisibility(View.VISIBLE);
		}
		
		Dialog d = new Dialog(activity, R.style.DialogStandardStyle);
		d.setTitle(title);
		
		d.setContentView(v);
		
		// Both buttons share one listener, so the caller's listener tells them apart by the View
		// it receives.
		DefaultClickListener clkListener = new DefaultClickListener(d, listener);
		
		btnLft.setOnClickListener(clkListener);
		btnRt.setOnClickListener(clkListener);
		
		d.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			// Starts as KEYCODE_UNKNOWN, so a release whose press the dialog never saw is ignored.
			// One case is a key already held when the dialog appeared.
			private int lastKeyCode = KeyEvent.KEYCODE_UNKNOWN;
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean consume = false;
				
				// only react when the release matches the last pressed key
				if ( event.getAction() == KeyEvent.ACTION_DOWN ) {
					lastKeyCode = keyCode;
				} else if ( event.getAction() == KeyEvent.ACTION_UP && lastKeyCode == keyCode ) {
					// DPAD_CENTER stands for the left button and BACK for the right one.
					switch ( keyCode ) {
						case KeyEvent.KEYCODE_DPAD_CENTER:
							btnLft.performClick();
							consume = true;
							break;
						// Consuming the BACK release stops the dialog from cancelling itself, so
						// BACK runs the right button's listener instead.
						case KeyEvent.KEYCODE_BACK:
							btnRt.performClick();
							consume = true;
							break;
					}
				}
				
				return consume;
			}
		});

		return d;
	}

	// ===========================================================
	// Inner and Anonymous Classes
	// ===========================================================

	/**
	 * This class implements {@link View.OnClickListener} to perform default 
	 * operations needed for all buttons.
	 * To add own functionality simply pass an own instance of {@link View.OnClickListener}
	 * to the constructor.
	 *
	 */
	private class DefaultClickListener implements View.OnClickListener {

		private final Dialog mDialog;
		private final View.OnClickListener mListener;

		public DefaultClickListener(final Dialog dialog, final View.OnClickListener listener) {
			this.mDialog = dialog;
			this.mListener = listener;
		}
		
		/**
		 * The caller's listener runs first, while the dialog is still showing. If no listener was
		 * given, the button only dismisses the dialog.
		 */
		@Override
		public void onClick(final View v) {
			if ( mListener != null ) {
				mListener.onClick(v);
			}
			mDialog.dismiss();
		}
	}
}
