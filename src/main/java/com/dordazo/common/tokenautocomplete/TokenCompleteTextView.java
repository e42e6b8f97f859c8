/*
 * Keeps each token as a TokenImageSpan laid over its text in the Editable, and the span is the
 * only record of the token. Two watchers follow the Editable: the span watcher reports spans
 * coming and going to the listener, and the text watcher deletes what an edit leaves of a token.
 * Completion always stores the chosen object in convertSelectionToString before replaceText reads
 * and clears it, so those two calls must come in that order. Tap handling selects and removes
 * tokens through the same spans.
 */
package com.dordazo.common.tokenautocomplete;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Editable;
import android.text.SpanWatcher;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ReplacementSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Comma-separated autocomplete field that turns each chosen suggestion into a token: the token's
 * text ("name, ") stays in the field and is drawn as the view from getViewForObject. Enter or the
 * keyboard action makes a token from the first shown suggestion, or from the typed text through
 * defaultObject. Deleting any part of a token removes the whole token. The TokenListener hears
 * every token added or removed.
 */
public abstract class TokenCompleteTextView<T> extends MultiAutoCompleteTextView {

    /**
     * Select: a tap selects a token, a second tap on the selected token removes it.
     */
    public enum TokenClickStyle {
        Select
    }

    public interface TokenListener {
        void onTokenAdded(Object token);

        void onTokenRemoved(Object token);
    }

    /**
     * Kept here so completion code can find token starts and terminate tokens; setTokenizer
     * updates it together with the super class.
     */
    private Tokenizer tokenizer;
    private TokenListener listener;
    private TokenClickStyle tokenClickStyle;
    /**
     * Null means no suggestion was picked, so replaceText builds the token from the typed text
     * through defaultObject.
     */
    private Object selectedObject;
    private TokenSpanWatcher spanWatcher = new TokenSpanWatcher();

    public TokenCompleteTextView(Context context) {
        super(context);
        init();
    }

    public TokenCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TokenCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // CommaTokenizer ends each token with ", ", so an object whose text is "Ann" becomes "Ann,
        // ".
        setTokenizer(new CommaTokenizer());
        addTextChangedListener(new TokenTextWatcher());
        watchSpans();
    }

    protected abstract View getViewForObject(T object);

    protected abstract T defaultObject(String completionText);

    public void setTokenListener(TokenListener listener) {
        this.listener = listener;
    }

    public void setTokenClickStyle(TokenClickStyle style) {
        tokenClickStyle = style;
    }

    @Override
    public void setTokenizer(Tokenizer t) {
        super.setTokenizer(t);
        tokenizer = t;
    }

    /**
     * setText gives the field a new Editable, which needs the span watcher again. The super
     * constructor calls this before the watcher exists.
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        if (spanWatcher != null) {
            watchSpans();
        }
    }

    private void watchSpans() {
        Editable text = getText();
        // Inclusive ends let the watcher span grow with text typed at either end, so it keeps
        // covering the whole text and hears about every token span.
        text.setSpan(spanWatcher, 0, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
    }

    /**
     * The tokens in the order they stand in the field.
     */
    @SuppressWarnings("unchecked")
    public List<T> getObjects() {
        final Editable text = getText();
        TokenImageSpan[] spans = text.getSpans(0, text.length(), TokenImageSpan.class);
        // Sorts by span start because getSpans does not promise text order; tokens starting at 10
        // and 0 come back as 0, then 10.
        Arrays.sort(spans, new Comparator<TokenImageSpan>() {
            @Override
            public int compare(TokenImageSpan a, TokenImageSpan b) {
                return text.getSpanStart(a) - text.getSpanStart(b);
            }
        });
        List<T> objects = new ArrayList<T>();
        for (TokenImageSpan span : spans) {
            objects.add((T) span.token);
        }
        return objects;
    }

    /**
     * Appends a token for object at the end of the field.
     */
    public void addObject(T object) {
        // Appending the span makes the span watcher tell the listener about the new token.
        getText().append(buildToken(object));
    }

    private CharSequence buildToken(Object object) {
        @SuppressWarnings("unchecked")
        View view = getViewForObject((T) object);
        // The span covers the separator too, so "Ann, " is drawn as one view and deleting any of
        // it removes the token; exclusive ends keep typed text out of the span.
        SpannableStringBuilder token = new SpannableStringBuilder(tokenizer.terminateToken(object.toString()));
        token.setSpan(new TokenImageSpan(view, object, this), 0, token.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return token;
    }

    private String currentCompletionText() {
        Editable text = getText();
        int end = getSelectionEnd();
        int start = tokenizer.findTokenStart(text, end);
        // Text from the current token's start to the caret, trimmed. With "Ann, bo" and the caret
        // at the end this is "bo"; right after a token it is empty.
        return TextUtils.substring(text, start, end).trim();
    }

    @Override
    protected CharSequence convertSelectionToString(Object selectedItem) {
        selectedObject = selectedItem;
        return selectedItem.toString();
    }

    /**
     * Replaces the text being completed with a token for the chosen suggestion.
     */
    @Override
    protected void replaceText(CharSequence text) {
        // Drops the keyboard's composing span before its range is replaced.
        clearComposingText();
        Object object = selectedObject != null ? selectedObject : defaultObject(text.toString());
        // Cleared so an old pick cannot turn up in a later completion.
        selectedObject = null;
        Editable editable = getText();
        int end = getSelectionEnd();
        int start = tokenizer.findTokenStart(editable, end);
        // Replaces only the fragment being typed; tokens before it stay.
        editable.replace(start, end, buildToken(object));
    }

    /**
     * With no suggestion picked, the first shown suggestion or else the typed text becomes the
     * token.
     */
    @Override
    public void performCompletion() {
        String typed = currentCompletionText();
        // INVALID_POSITION means no dropdown row is highlighted. With a highlighted row, or
        // nothing typed, the super class completes as usual.
        if (getListSelection() == ListView.INVALID_POSITION && typed.length() > 0) {
            Object bestGuess;
            // The first adapter item is a match for the typed text only while the popup is
            // showing.
            if (isPopupShowing() && getAdapter() != null && getAdapter().getCount() > 0) {
                bestGuess = getAdapter().getItem(0);
            } else {
                bestGuess = defaultObject(typed);
            }
            // convertSelectionToString runs first so that replaceText finds bestGuess stored as
            // the chosen object.
            replaceText(convertSelectionToString(bestGuess));
            dismissDropDown();
        } else {
            super.performCompletion();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Enter is taken only when there is text to complete, and returning true stops the key
        // reaching the field; otherwise it behaves as usual.
        if (keyCode == KeyEvent.KEYCODE_ENTER && currentCompletionText().length() > 0) {
            performCompletion();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onEditorAction(int actionCode) {
        if (currentCompletionText().length() > 0) {
            performCompletion();
        } else {
            super.onEditorAction(actionCode);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the finger lifting acts, so one tap toggles once; with no style set, taps behave as
        // in a plain field.
        if (tokenClickStyle == TokenClickStyle.Select && event.getActionMasked() == MotionEvent.ACTION_UP) {
            Editable text = getText();
            int offset = getOffsetForPosition(event.getX(), event.getY());
            for (TokenImageSpan span : text.getSpans(offset, offset, TokenImageSpan.class)) {
                // getSpans also returns a span ending at the offset; this check keeps only a token
                // that holds it, so for a token at 0..5 a tap at offset 5 misses it.
                if (text.getSpanStart(span) <= offset && offset < text.getSpanEnd(span)) {
                    if (span.view.isSelected()) {
                        removeToken(text, span);
                    } else {
                        // Deselects every token first so at most one is selected; invalidate
                        // redraws, since the spans draw the views' state.
                        for (TokenImageSpan other : text.getSpans(0, text.length(), TokenImageSpan.class)) {
                            other.view.setSelected(false);
                        }
                        span.view.setSelected(true);
                        invalidate();
                    }
                    // Consumed so the super class does not also move the caret.
                    return true;
                }
            }
        }
        return super.onTouchEvent(event);
    }

    private void removeToken(Editable text, TokenImageSpan span) {
        int start = text.getSpanStart(span);
        int end = text.getSpanEnd(span);
        // The span goes before the text, so the listener hears the removal once and the text
        // watcher finds no span to cut when the text is deleted.
        text.removeSpan(span);
        // A start of -1 means the span is no longer in the text, and then nothing is deleted.
        if (start >= 0 && end > start) {
            text.delete(start, end);
        }
    }

    /**
     * Tells the listener when a token span enters or leaves the text, however that happened.
     */
    private class TokenSpanWatcher implements SpanWatcher {
        @Override
        public void onSpanAdded(Spannable text, Object what, int start, int end) {
            if (what instanceof TokenImageSpan && listener != null) {
                listener.onTokenAdded(((TokenImageSpan) what).token);
            }
        }

        @Override
        public void onSpanRemoved(Spannable text, Object what, int start, int end) {
            if (what instanceof TokenImageSpan && listener != null) {
                listener.onTokenRemoved(((TokenImageSpan) what).token);
            }
        }

        @Override
        public void onSpanChanged(Spannable text, Object what, int ostart, int oend, int nstart, int nend) {
        }
    }

    /**
     * Notes the tokens an edit cuts into and removes what is left of them afterwards.
     */
    private class TokenTextWatcher implements TextWatcher {
        private ArrayList<TokenImageSpan> cut = new ArrayList<TokenImageSpan>();

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Only an edit that removes or replaces text (count > 0) can cut into a token.
            if (count > 0) {
                Editable text = getText();
                int end = start + count;
                for (TokenImageSpan span : text.getSpans(start, end, TokenImageSpan.class)) {
                    // Overlap must be strict: for a token at 0..5, deleting 5..6 touches only its
                    // edge and leaves it whole.
                    if (text.getSpanStart(span) < end && start < text.getSpanEnd(span)) {
                        cut.add(span);
                    }
                }
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable text) {
            // Copies and clears first, because removeToken's delete calls beforeTextChanged again
            // and may add to the list during the loop.
            ArrayList<TokenImageSpan> spans = new ArrayList<TokenImageSpan>(cut);
            cut.clear();
            for (TokenImageSpan span : spans) {
                // -1 means the edit already took the span out together with its text.
                if (text.getSpanStart(span) >= 0) {
                    removeToken(text, span);
                }
            }
        }
    }

    /**
     * Draws a token's view in place of the token's text.
     */
    private static class TokenImageSpan extends ReplacementSpan {
        final View view;
        final Object token;
        private final TextView field;

        TokenImageSpan(View view, Object token, TextView field) {
            this.view = view;
            this.token = token;
            this.field = field;
        }

        private void prepView() {
            // For a field 600 px wide with 16 px padding on each side, the view may be at most 568
            // px; before layout the width is 0 and the view is not limited.
            int maxWidth = field.getWidth() - field.getPaddingLeft() - field.getPaddingRight();
            int widthSpec = maxWidth > 0
                    ? View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST)
                    : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            // Lays the view out at the origin so draw only has to translate the canvas.
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            prepView();
            if (fm != null) {
                // Grows the line so a tall view fits: for a 60 px view and 40 px of font, need is
                // 20, and ascent and descent each move out by 10; for 21 they move 10 and 11.
                int need = view.getMeasuredHeight() - (fm.descent - fm.ascent);
                if (need > 0) {
                    fm.ascent -= need / 2;
                    fm.descent += need - need / 2;
                    fm.top = fm.ascent;
                    fm.bottom = fm.descent;
                }
            }
            // The token takes the view's width, so the text after it starts at its right edge.
            return view.getMeasuredWidth();
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            canvas.save();
            // Puts the view's bottom on the line's bottom.
            canvas.translate(x, bottom - view.getMeasuredHeight());
            view.draw(canvas);
            canvas.restore();
        }
    }
}
