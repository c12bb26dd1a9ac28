/*
 * Lays one focusable view at a given rectangle over the activity content, raises the soft keyboard
 * on it, and passes committed and composing text, key presses and loss of focus to the static
 * Kernel callbacks. Both show and hide post their work through runOnUiThread, so the view, its
 * layout and m_Visible change only when that work runs. The view is created on the first show and
 * reused afterwards; hiding sets it GONE instead of removing it.
 */
package com.dravaren.spark.kernel;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

/**
 * An input view over the activity's content that takes the soft keyboard for the engine and hands
 * what is typed on to it.
 */
public class TextInput
{
	private final Activity m_Activity;
	/**
	 * Stays null until the first show; after that it is moved and shown again rather than rebuilt.
	 */
	private InputView m_View = null;
	/**
	 * Set true by show and false by hide, each inside the posted work, and read by isVisible.
	 */
	private boolean m_Visible = false;

	public TextInput(Activity activity)
	{
		m_Activity = activity;
	}

	public void showTextInput(final int x, final int y, final int w, final int h)
	{
		m_Activity.runOnUiThread( new Runnable() {
			public void run()
			{
				// w and h are the box size and the margins put its top-left corner at x,y; for
				// example, (10, 20, 300, 40) gives a 300 by 40 box 10 px from the left and 20 px
				// from the top.
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams( w, h );
				params.leftMargin = x;
				params.topMargin = y;
				if ( null == m_View )
				{
					m_View = new InputView( m_Activity );
					m_Activity.addContentView( m_View, params );
				}
				else
				{
					m_View.setLayoutParams( params );
				}
				m_View.setVisibility( View.VISIBLE );
				m_View.requestFocus();
				// Focus is requested first because the input method attaches to the focused view.
				getInputMethodManager().showSoftInput( m_View, 0 );
				m_Visible = true;
			}
		});
	}

	public void hideTextInput()
	{
		m_Activity.runOnUiThread( new Runnable() {
			public void run()
			{
				// A hide before any show finds no view and only clears the flag.
				if ( null != m_View )
				{
					getInputMethodManager().hideSoftInputFromWindow( m_View.getWindowToken(), 0 );
					m_View.setVisibility( View.GONE );
				}
				m_Visible = false;
			}
		});
	}

	public boolean isVisible()
	{
		return m_Visible;
	}

	private InputMethodManager getInputMethodManager()
	{
		return (InputMethodManager)m_Activity.getSystemService( Context.INPUT_METHOD_SERVICE );
	}

	private static class InputView extends View
	{
		public InputView(Context context)
		{
			super( context );
			setFocusable( true );
			setFocusableInTouchMode( true );
		}

		/**
		 * Returning true marks the view as a text editor, so the input method will serve it.
		 */
		@Override public boolean onCheckIsTextEditor()
		{
			return true;
		}

		@Override public InputConnection onCreateInputConnection(EditorInfo outAttrs)
		{
			outAttrs.inputType = InputType.TYPE_CLASS_TEXT;
			// Plain text input, and no full-screen extract editor, so the keyboard never covers
			// the screen with its own edit field.
			outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI;
			// Only commit and composing text are overridden; both forward the text to the engine
			// and report success, so no text is kept in this connection.
			return new BaseInputConnection( this, false ) {
				@Override public boolean commitText(CharSequence text, int newCursorPosition)
				{
					Kernel.nativeCommitText( text.toString(), newCursorPosition );
					return true;
				}

				@Override public boolean setComposingText(CharSequence text, int newCursorPosition)
				{
					Kernel.nativeSetComposingText( text.toString(), newCursorPosition );
					return true;
				}
			};
		}

		/**
		 * Both key handlers consume every key code, so the events go no further than this view.
		 */
		@Override public boolean onKeyDown(int keyCode, KeyEvent event)
		{
			Kernel.onNativeKeyDown( keyCode );
			return true;
		}

		@Override public boolean onKeyUp(int keyCode, KeyEvent event)
		{
			Kernel.onNativeKeyUp( keyCode );
			return true;
		}

		@Override protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect)
		{
			super.onFocusChanged( gainFocus, direction, previouslyFocusedRect );
			// Only losing focus is reported; gaining it sends nothing.
			if ( !gainFocus )
			{
				Kernel.onNativeKeyboardFocusLost();
			}
		}
	}
}
