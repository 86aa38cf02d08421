/*
 * Inserts tag text into the field and covers it with an ImageSpan whose bitmap drawTag paints as a
 * rounded chip at the field's text size. The text stays in the Editable, so getText() still
 * contains the tag, while the span makes it display as one image.
 */
package com.bratelin.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;

/**
 * An EditText that can hold tags (an "@user" mention, a field name): setTitleTag inserts the tag's text at the
 * cursor under an ImageSpan drawn as a chip, whose source is the tag text.
 */
public class CustomEditTextView extends AppCompatEditText {

    public CustomEditTextView(Context context) {
        super(context);
    }

    public CustomEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitleTag(String tag) {
        Editable text = getEditableText();
        // With no cursor (a negative selection) the tag is appended. With a selected range it goes
        // in at the range start without replacing the selection.
        int start = getSelectionStart() < 0 ? text.length() : getSelectionStart();
        text.insert(start, tag);
        // EXCLUSIVE_EXCLUSIVE keeps text typed right before or after the chip out of the span.
        text.setSpan(new ImageSpan(drawTag(tag), tag, ImageSpan.ALIGN_BASELINE),
                start, start + tag.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private BitmapDrawable drawTag(String tag) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(getTextSize());
        // Padding and corner radius are a quarter of the text size: 40 px text gives 10 px.
        int pad = (int) (getTextSize() / 4);
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // The width is the text width plus padding on both sides. The floor of 1 keeps
        // Bitmap.createBitmap from getting a zero size for an empty tag.
        int width = Math.max((int) paint.measureText(tag) + pad * 2, 1);
        int height = Math.max(fm.descent - fm.ascent, 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        paint.setColor(Color.parseColor("#BBDEFB"));
        canvas.drawRoundRect(new RectF(0, 0, width, height), pad, pad, paint);
        paint.setColor(Color.parseColor("#157EFB"));
        // A baseline at -ascent puts the top of the glyphs at the bitmap's top edge.
        canvas.drawText(tag, pad, -fm.ascent, paint);
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
        // The span sizes itself from the drawable's bounds, so they must match the bitmap.
        drawable.setBounds(0, 0, width, height);
        return drawable;
    }
}
