/*
 * Draws a bitmap button on a Canvas and turns touch events into clicks. onTouchDown stores whether
 * the touch fell inside the normal image's bounds, and draw chooses the pressed or normal bitmap
 * from that flag. onTouchUp reports a click only if the release also falls inside.
 */
package com.app.hero.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

public final class BitmapButton
{
	private int x = 0;
	private int y = 0;
	private int normalOffsetX = 0;
	private int normalOffsetY = 0;
	private int badgeOffsetX = 0;
	private int badgeOffsetY = 0;
	/**
	 * Added to x in both drawing and hit testing, so the touch area moves with the drawn image.
	 */
	private int originX = 0;
	private int normalWidth = 0;
	private int normalHeight = 0;
	private int altWidth = 0;
	private int altHeight = 0;
	private int badgeGap = 0;
	private int badgeBoxHeight = 0;
	private int badgeIconHeight = 0;
	private boolean pressed = false;
	private Bitmap normalImage = null;
	private Bitmap pressedImage = null;
	private Bitmap altImage = null;
	private Bitmap altPressedImage = null;
	private Bitmap badgeImage = null;
	private Bitmap badgeIconImage = null;
	private boolean visible = false;
	private boolean enabled = false;

	/**
	 * A null normal bitmap leaves the hit area 0 by 0, so nothing can press the button.
	 */
	public BitmapButton( int nX, int nY, Bitmap nNormal, Bitmap nPressed, boolean nVisible )
	{
		x = nX;
		y = nY;
		normalImage = nNormal;
		pressedImage = nPressed;
		altImage = null;
		altPressedImage = null;
		visible = nVisible;

		if ( normalImage != null )
		{
			normalWidth = normalImage.getWidth();
			normalHeight = normalImage.getHeight();
		}

		if ( altImage != null )
		{
			altWidth = altImage.getWidth();
			altHeight = altImage.getHeight();
		}
	}

	/**
	 * Bounds are strict: with originX 0, x 10 and width 50, nX from 11 to 59 hits while 10 and 60
	 * miss. The pressed bitmap's size is not used.
	 */
	private boolean hitTest( int nX, int nY )
	{
		return ( nX > originX + x ) && ( nX < originX + x + normalWidth ) && ( nY > y ) && ( nY < y + normalHeight );
	}

	public void setX( int nX )
	{
		x = nX;
	}

	public void setY( int nY )
	{
		y = nY;
	}

	public void setImages( Bitmap nNormal, Bitmap nPressed )
	{
		normalImage = nNormal;
		pressedImage = nPressed;

		if ( normalImage != null )
		{
			normalWidth = normalImage.getWidth();
			normalHeight = normalImage.getHeight();
		}
	}

	public void draw( Canvas c, Paint p )
	{
		if ( visible )
		{
			if ( pressed )
			{
				if ( pressedImage != null )
				{
					c.drawBitmap( pressedImage, originX + x, y, p );
				}

				if ( altPressedImage != null )
				{
					// Centers the overlay over the normal image: a normal width of 100 and an
					// overlay width of 60 give a left inset of 20 before normalOffsetX is added.
					c.drawBitmap( altPressedImage, originX + x + ( ( normalWidth - altWidth ) / 2 ) + normalOffsetX, y + ( ( normalHeight - altHeight ) / 2 )
							+ normalOffsetY, p );
				}
			}
			else
			{
				if ( normalImage != null )
				{
					c.drawBitmap( normalImage, originX + x, y, p );
				}

				if ( altImage != null )
				{
					c.drawBitmap( altImage, originX + x + ( ( normalWidth - altWidth ) / 2 ) + normalOffsetX, y + ( ( normalHeight - altHeight ) / 2 )
							+ normalOffsetY, p );
				}
			}

			if ( ( badgeImage != null ) && ( badgeIconImage != null ) )
			{
				c.drawBitmap( badgeImage, originX + x + badgeOffsetX, y + badgeOffsetY, p );
				c.drawBitmap( badgeIconImage, originX + x + badgeOffsetX + badgeGap, y + badgeOffsetY + ( ( badgeBoxHeight - badgeIconHeight ) / 2 ), p );
			}
		}
	}

	public void setVisible( boolean nVisible )
	{
		visible = nVisible;
	}

	public boolean isVisible()
	{
		return visible;
	}

	public boolean onTouchDown( MotionEvent event )
	{
		if ( !visible )
		{
			return false;
		}

		pressed = hitTest( (int) event.getX(), (int) event.getY() );

		return pressed;
	}

	public boolean onTouchUp( MotionEvent event )
	{
		boolean clicked = false;

		// A click needs both the earlier down and this up to land inside the bounds. pressed is
		// cleared either way, so a press dragged out and released counts as nothing.
		clicked = hitTest( (int) event.getX(), (int) event.getY() ) && pressed;

		pressed = false;

		return clicked;
	}
}
