/*
 * A vertical index of 28 labels. dispatchTouchEvent turns the touch y position into an index,
 * reports a newly touched label to the listener and mirrors it in the optional TextView. onDraw
 * splits the height into equal slots and draws each label centred in its slot, highlighting
 * selectedIndex. A touch sets that shared index, and release or cancel resets it to -1, which
 * clears the highlight.
 */
package com.zennevio.drone.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zennevio.drone.R;

public class SideBar extends View {
	// 触摸事件
	private OnTouchingLetterChangedListener listener;
    /**
     * Public and non-final, so its length drives both touch mapping and slot height.
     */
    public static String[] LETTERS = { "*","A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P",
			"Q","R","S","T","U","V","W","X","Y","Z","#"};
	/**
	 * -1 means no label is selected.
	 */
	private int selectedIndex = -1;
	private Paint paint = new Paint();

	private TextView letterTextView;

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 重写这个方法
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final float y = event.getY();// 点击y坐标
		final int oldChoose = selectedIndex;
		final OnTouchingLetterChangedListener listener = SideBar.this.listener;
		// Example: height 560 and y 100 give (int)(100/560*28) = 5, which is "E". A y at or past
		// the bottom gives 28 and is ignored below. A y of -30 gives -1 and is also ignored, but
		// -10 truncates to 0 and selects "*".
		final int c = (int) (y / getHeight() * LETTERS.length);// 点击y坐标所占总高度的比例*LETTERS.length就是点击到了第几个字母

		switch (action) {
            // Only ACTION_UP and ACTION_CANCEL clear the selection and hide the letter. Every
            // other action is handled like a move.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Release or cancel restores a white background and hides the floating letter.
                setBackgroundColor(Color.WHITE);
                selectedIndex = -1;
                invalidate();
                if (letterTextView != null) {
                    letterTextView.setVisibility(INVISIBLE);
                }
                break;

            default:
                // The callback fires only when the touched index changes, so moving within one
                // slot does not repeat it.
                if (oldChoose != c) {
                    if (c >= 0 && c < LETTERS.length) {
                        if (listener != null) {
                            listener.onTouchingLetter(LETTERS[c]);
                        }
                        if (letterTextView != null) {
                            letterTextView.setText(LETTERS[c]);
                            letterTextView.setVisibility(VISIBLE);
                        }

                        selectedIndex = c;
                        invalidate();
                    }
                }
                break;
		}
		// Returning true for every event keeps the whole gesture coming to this view.
		return true;
	}

	/**
	 * 重写这个方法，画字母
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();// 获取对应高度
		int width = getWidth(); // 获取对应宽度
		// Each label gets an equal slot: 560 px / 28 = 20 px.
		float singleHeight = height * 1f / LETTERS.length;// 每一个字母的高度,

		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(Color.parseColor("#333333"));
			paint.setTypeface(Typeface.DEFAULT);
			paint.setAntiAlias(true);// 设置抗锯齿效果
			paint.setTextSize(getContext().getResources().getDimension(R.dimen.text_size22));// 设置字体大小
			// 选中的状态
			if (i == selectedIndex) {
				paint.setColor(Color.parseColor("#3399ff"));
				paint.setFakeBoldText(true);
			}
			// x坐标等于中间-字符串宽度的一半.
			float xPos = width / 2 - paint.measureText(LETTERS[i]) / 2;
			// The baseline sits at the bottom of slot i: with 20 px slots, label 0 is drawn at y
			// 20 and label 27 at y 560.
			float yPos = singleHeight * i + singleHeight;
			canvas.drawText(LETTERS[i], xPos, yPos, paint);
			// Resetting clears fake bold, so only the selected label is drawn bold.
			paint.reset();// 重置画笔
		}

	}

	/**
	 * 触摸事件回调接口
	 * 
	 */
	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetter(String s);
	}

	/**
	 * 保存传递过来的listener
	 * 
	 * @param onTouchingLetterChangedListener
	 */
	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.listener = onTouchingLetterChangedListener;
	}

	/**
	 * 为SideBar设置对应的特定TextView
	 */
	public void setTextView(TextView letterTextView) {
		this.letterTextView = letterTextView;
	}

}
