/*
 * A TextView that can type its text one character at a time: animateText clears the view and,
 * after the start delay, adds a character every characterDelay milliseconds. A new animateText or
 * setText call ends a typing still running.
 */
package com.ralmefen.backend.customViews;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

public class TypeWriter extends TextView {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CharSequence fullText = "";
    private int index;
    private long characterDelay = 50;

    private final Runnable typeNext = new Runnable() {
        @Override
        public void run() {
            index++;
            TypeWriter.super.setText(fullText.subSequence(0, index), BufferType.NORMAL);
            if (index < fullText.length()) {
                handler.postDelayed(this, characterDelay);
            }
        }
    };

    public TypeWriter(Context context) {
        super(context);
    }

    public TypeWriter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCharacterDelay(long millis) {
        characterDelay = millis;
    }

    public void animateText(CharSequence text, long startDelay) {
        handler.removeCallbacks(typeNext);
        fullText = text == null ? "" : text;
        index = 0;
        super.setText("", BufferType.NORMAL);
        if (fullText.length() > 0) {
            handler.postDelayed(typeNext, startDelay);
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (handler != null) handler.removeCallbacks(typeNext);
        super.setText(text, type);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(typeNext);
        super.onDetachedFromWindow();
    }
}
