/*
 * A TextView that draws a red circle with a white number on top of its normal text. Its geometry
 * is worked out from the view size on the first draw and cached, and the badge is redrawn on every
 * later draw while it is shown. A nested helper builds colour state lists for a switch thumb and
 * track from a single tint colour.
 */
package com.quamevan.player.common.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.annotation.AnyRes;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.widget.TextView;

public class BadgerTextView extends TextView
{
	private static final String TAG = "BadgerTextView";

	public BadgerTextView(Context context)
	{
		super(context);
		initValues();
	}

	public BadgerTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initValues();
	}

	public BadgerTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initValues();
	}

	private Paint paint;
	private int width;
	private int height;
	private int badgerX;
	private int badgerY;
	private int badgerWidth;
	private boolean initialized;
	private boolean isShowBadger;
	private int badgerNumber;
	private int bargerTextSize = -1;
	private int bargerPos = -1;

	public void setBadgerVisibility(boolean show)
	{
		isShowBadger = show;
		invalidate();
	}

	/**
	 * Draws the normal text first so the badge is painted on top of it.
	 */
	@Override
	protected synchronized void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		init();

		drawBadger(canvas);

	}

	private void initValues()
	{
		paint = new Paint();
	}

	/**
	 * Runs once, at the first draw, when width and height are known. For a 200x100 view, minSize
	 * is 100, the radius badgerWidth is 25, and the centre is at (175, 25), touching the top right
	 * corner.
	 */
	private void init()
	{
		if (!initialized)
		{
			paint.setAntiAlias(true);
			width = this.getWidth();
			height = this.getHeight();
			int minSize = width > height ? height : width;
			badgerWidth = minSize / 4;
			initialized = true;
			badgerX = width - badgerWidth;
			badgerY = badgerWidth;
		}
	}

	/**
	 * Uses the size cached at the first draw and does not invalidate, so it takes effect only
	 * after that draw, since init would overwrite badgerX and badgerY. For a 200x100 view with
	 * bottom and right set, the centre moves to (150, 50).
	 */
	public void setBadgerPos(boolean bottom, boolean right)
	{
		badgerY = bottom ? (height - badgerWidth * 2) : badgerWidth * 2;
		badgerX = right ? (width - badgerWidth * 2) : badgerWidth * 2;
	}

	public void drawBadger(Canvas canvas)
	{
		if (isShowBadger)
		{
			paint.setColor(Color.RED);
			canvas.drawCircle(badgerX, // 圆心的x坐标.
					badgerY, // 圆心的y坐标
					badgerWidth, // 圆的半径
					paint); // 定义好的画笔

			paint.setColor(Color.WHITE);
			paint.setTextAlign(Paint.Align.CENTER);
			if (bargerTextSize > 0)
			{
				paint.setTextSize(bargerTextSize);
			}
			else
			{
				// With no explicit size, the text is 2 pixels larger than the radius, for example
				// 27 for a radius of 25.
				paint.setTextSize(badgerWidth + 2);
			}
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			// Puts the baseline half a radius below the centre, so with centre y 25 and radius 25
			// the baseline is 37 after truncation, which roughly centres the digits.
			int baseLine = (int) (badgerY + badgerWidth - badgerWidth / 2.0f);
			canvas.drawText(badgerNumber + "", // 绘制的文字
					badgerX, // 文字绘制的x坐标
					baseLine, // 文字绘制的y坐标
					paint); // 画笔
		}
	}

	/**
	 * Does not invalidate; the new number shows at the next draw.
	 */
	public void setNumber(int number)
	{
		this.badgerNumber = number;
	}

	public static class ColorUtils
	{

		@AnyRes
		private static final int CHECKED_ATTR = android.R.attr.state_checked;
		@AnyRes
		private static final int ENABLE_ATTR = android.R.attr.state_enabled;
		@AnyRes
		private static final int PRESSED_ATTR = android.R.attr.state_pressed;

		/**
		 * 获得生成后的滑块颜色
		 * 
		 * @param tintColor 生成色
		 * @return ColorStateList
		 * @see ColorStateList
		 */
		public static ColorStateList generateThumbColorWithTintColor(@ColorInt int tintColor)
		{
			// ColorStateList uses the first entry that matches, so the disabled states come before
			// the pressed and checked states.
			final int[][] states = new int[][] { new int[] { -ENABLE_ATTR, CHECKED_ATTR }, //
					new int[] { -ENABLE_ATTR },//
					new int[] { PRESSED_ATTR, -CHECKED_ATTR },//
					new int[] { PRESSED_ATTR, CHECKED_ATTR },//
					new int[] { CHECKED_ATTR },//
					new int[] { -CHECKED_ATTR }//
			};
			// Subtracting from the top byte lowers alpha when the tint is opaque: 0xff minus 0xaa
			// gives alpha 0x55, and 0xff minus 0x99 gives 0x66. The checked entry forces full
			// alpha.
			final int[] colors = new int[] { tintColor - 0xaa000000, //
					0xffbababa, //
					tintColor - 0x99000000, //
					tintColor - 0x99000000, //
					tintColor | 0xff000000, //
					0xffeeeeee//
			};

			return new ColorStateList(states, colors);
		}

		/**
		 * 获得生成后的背景颜色
		 * 
		 * @param tintColor 生成色
		 * @return ColorStateList
		 * @see ColorStateList
		 */
		public static ColorStateList generateBackColorWithTintColor(@ColorInt int tintColor)
		{
			final int[][] states = new int[][] { new int[] { -ENABLE_ATTR, CHECKED_ATTR }, //
					new int[] { -ENABLE_ATTR }, //
					new int[] { CHECKED_ATTR, PRESSED_ATTR }, //
					new int[] { -CHECKED_ATTR, PRESSED_ATTR }, //
					new int[] { CHECKED_ATTR }, //
					new int[] { -CHECKED_ATTR }//
			};
			// For an opaque tint, the checked entries get alpha 0x2f and the disabled checked
			// entry gets 0x1e; the unchecked entries are translucent black.
			final int[] colors = new int[] { tintColor - 0xe1000000,//
					0x10000000, //
					tintColor - 0xd0000000, //
					0x20000000, //
					tintColor - 0xd0000000, //
					0x20000000//
			};

			return new ColorStateList(states, colors);
		}
	}
}
