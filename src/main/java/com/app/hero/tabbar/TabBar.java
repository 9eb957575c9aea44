/*
 * Drives a four-button bottom tab bar. bind looks up the buttons and the record badge in a layout,
 * registers this object as their touch listener and marks the starting tab. Each finger lift on a
 * button then marks that tab and notifies the TabSelectListener. Tab codes 1 to 4 are shared by
 * bind's tabMode and onTabSelected, in the order pk song, my record, more, explain. The badge
 * field is static, so setRecordTaskCount updates the badge of whichever TabBar was bound last.
 */
package com.app.hero.tabbar;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.hero.model.manager.RecordManager;
import com.app.hero.ui.lenovo.R;

public final class TabBar implements View.OnTouchListener
{
	/**
	 * Both are 4x5 ColorMatrix tables in row-major order. normalMatrix is the identity and leaves
	 * colors unchanged. pressedMatrix doubles R, G and B and adds 2 while keeping alpha, so a
	 * channel of 100 becomes 202 and 200 clamps to 255.
	 */
	public static final float[] pressedMatrix = new float[] { 2, 0, 0, 0, 2, 0, 2, 0, 0, 2, 0, 0, 2, 0, 2, 0, 0, 0, 1, 0 };
	public static final float[] normalMatrix = new float[] { 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0 };

	private static View.OnFocusChangeListener focusListener = new FocusChangeHighlighter();
	private static View.OnTouchListener touchListener = new PressTouchListener();

	private ImageButton pkSongButton = null;
	private ImageButton morePkSongButton = null;
	private ImageButton myRecordButton = null;
	private ImageButton pkExplainButton = null;

	private int tabMode = 1;

	private static TextView recordBadge = null;

	private TabSelectListener tabListener = null;

	public TabBar()
	{

	}
	
	/**
	 * Each select method gives one button its focused drawable and resets the other three to their
	 * selector drawables, so only one tab looks active.
	 */
	private void selectPkSongTab()
	{
		pkSongButton.setBackgroundResource(R.drawable.pk_song_btn_f);
		morePkSongButton.setBackgroundResource(R.drawable.more_pk_song_btn_selector);
		myRecordButton.setBackgroundResource(R.drawable.my_record_btn_selector);
		pkExplainButton.setBackgroundResource(R.drawable.pk_explain_btn_selector);
	}
	
	private void selectMoreTab()
	{
		pkSongButton.setBackgroundResource(R.drawable.pk_song_btn_selector);
		morePkSongButton.setBackgroundResource(R.drawable.more_song_btn_f);
		myRecordButton.setBackgroundResource(R.drawable.my_record_btn_selector);
		pkExplainButton.setBackgroundResource(R.drawable.pk_explain_btn_selector);
	}
	
	private void selectRecordTab()
	{
		pkSongButton.setBackgroundResource(R.drawable.pk_song_btn_selector);
		morePkSongButton.setBackgroundResource(R.drawable.more_pk_song_btn_selector);
		myRecordButton.setBackgroundResource(R.drawable.my_record_btn_f);
		pkExplainButton.setBackgroundResource(R.drawable.pk_explain_btn_selector);
	}
	
	private void selectExplainTab()
	{
		pkSongButton.setBackgroundResource(R.drawable.pk_song_btn_selector);
		morePkSongButton.setBackgroundResource(R.drawable.more_pk_song_btn_selector);
		myRecordButton.setBackgroundResource(R.drawable.my_record_btn_selector);
		pkExplainButton.setBackgroundResource(R.drawable.pk_explain_btn_f);
	}

	/**
	 * Hides the badge for zero or negative counts and otherwise shows the number, e.g. 3 is shown
	 * as 3. bind must have run first, because recordBadge starts null.
	 */
	public static void setRecordTaskCount(int num)
	{
		System.out.println("______________________setRecordTaskNum:"+num);
		if(num <= 0)
		{
			recordBadge.setVisibility(View.GONE);
		}
		else
		{
			recordBadge.setVisibility(View.VISIBLE);
			recordBadge.setText(""+num);
		}
		
	}
	
	public final void bind(LinearLayout layout,int tabMode)
	{
		this.tabMode = tabMode;

		this.pkSongButton = (ImageButton) layout.findViewById(R.id.pkSongBtn);
		this.pkSongButton.setOnTouchListener(this);
		
		this.myRecordButton = (ImageButton) layout.findViewById(R.id.my_record);
		this.myRecordButton.setOnTouchListener(this);
		
		this.morePkSongButton = (ImageButton) layout.findViewById(R.id.morePkSongBtn);
		this.morePkSongButton.setOnTouchListener(this);

		this.pkExplainButton = (ImageButton) layout.findViewById(R.id.pkSongExplainBtn);
		this.pkExplainButton.setOnTouchListener(this);

		recordBadge = (TextView) layout.findViewById(R.id.my_record_tip);

		// The badge starts with the record manager's current count instead of waiting for a later
		// update.
		this.setRecordTaskCount(RecordManager.getInstance().getOnOrWaitShareOverRecordSize());

		
		// A tabMode outside 1 to 4 leaves all four backgrounds as the layout set them.
		switch (this.tabMode)
		{
		case 1:
		{
			selectPkSongTab();
			break;
		}
		case 2:
		{
			selectRecordTab();
			break;
		}
		case 3:
		{
			selectMoreTab();
			break;
		}
		case 4:
		{
			selectExplainTab();
			break;
		}
		}

	}

	public final void setOnTabSelectListener(TabSelectListener listener)
	{
		this.tabListener = listener;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event)
	{

		// Only ACTION_UP acts. The tab is marked before the listener is told, and a missing
		// listener only skips the notification.
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
		{
			break;
		}
		case MotionEvent.ACTION_UP:
		{
			if (v == this.pkSongButton)
			{
				this.selectPkSongTab();
				
				if (this.tabListener != null)
				{
					this.tabListener.onTabSelected((byte) 1);
				}

			}
			else if (v == this.morePkSongButton)
			{
				this.selectMoreTab();
				
				if (this.tabListener != null)
				{
					this.tabListener.onTabSelected((byte) 3);
				}
			}
			else if (v == this.myRecordButton)
			{
				this.selectRecordTab();
				
				if (this.tabListener != null)
				{
					this.tabListener.onTabSelected((byte) 2);
				}
			}
			else if (v == this.pkExplainButton)
			{
				this.selectExplainTab();

				if (this.tabListener != null)
				{
					this.tabListener.onTabSelected((byte) 4);
				}
			}
			break;
		}
		}
		// Returning false leaves the touch unconsumed, so the buttons keep their normal press and
		// click behavior.
		return false;		
	}

}
