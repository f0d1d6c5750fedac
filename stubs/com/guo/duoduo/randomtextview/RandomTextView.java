package com.guo.duoduo.randomtextview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Stand-in for the random text view library: show() places each word handed in by addKeyWord at a
 * random spot inside the view, as a TextView in the word's colour.
 */
public class RandomTextView extends FrameLayout {

    private final List<String> mKeyWords = new ArrayList<>();
    private final List<Integer> mColors = new ArrayList<>();
    private final Random mRandom = new Random();

    public RandomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addKeyWord(String keyWord, int color) {
        mKeyWords.add(keyWord);
        mColors.add(color);
    }

    public void removeAllKeyWords() {
        mKeyWords.clear();
        mColors.clear();
    }

    public void show() {
        removeAllViews();
        for (int i = 0; i < mKeyWords.size(); i++) {
            TextView word = new TextView(getContext());
            word.setText(mKeyWords.get(i));
            word.setTextColor(mColors.get(i));
            word.setTextSize(10);
            word.setMaxLines(2);
            // Where the word sits, as fractions of the room left beside and below it.
            word.setTag(new float[]{mRandom.nextFloat(), mRandom.nextFloat()});
            addView(word, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float[] place = (float[]) child.getTag();
            int x = (int) (place[0] * Math.max(0, right - left - child.getMeasuredWidth()));
            int y = (int) (place[1] * Math.max(0, bottom - top - child.getMeasuredHeight()));
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
        }
    }

}
