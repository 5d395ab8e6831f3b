package currency.exchange.freecurrencyconverter;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView whose text shrinks until it fits the view's width, and grows back up to its first
 * size when it fits again.
 */
public class AutoResizeTextView extends TextView {
    private float maxTextSize;

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
    }

    public void setNewText(String text) {
        setText(text);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        float size = maxTextSize;
        getPaint().setTextSize(size);
        // Without a laid-out width there is nothing to fit, so the first size is kept.
        while (width > 0 && size > 8 && getPaint().measureText(text) > width) {
            size -= 1;
            getPaint().setTextSize(size);
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
