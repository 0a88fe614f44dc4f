/*
 * Edit text with a clear icon as its right compound drawable. The icon shows only while the field
 * has focus, holds text and clearIconVisible allows it. Releasing a touch near the right edge
 * while the icon shows clears the text and the error. The view registers itself as its own touch,
 * focus and text listener. The public setters for touch and focus listeners only store the
 * caller's listener, which is called after the view's own handling.
 */
package net.pellato.android.duxue.common.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.renvenia.russula.R;

import net.pellato.android.duxue.common.util.BaseInfoUtil;

/**
 * 集合了删除功能的输入框
 */
public class ClearAbleEditText extends AppCompatEditText implements TextWatcher, View.OnFocusChangeListener, View.OnTouchListener {

    /**
     * Tinted with the hint colour and given square bounds from its intrinsic height.
     */
    private Drawable clearIcon;

    private OnFocusChangeListener focusListener;

    private OnTouchListener touchListener;

    /**
     * Caller's switch for the icon. Changing it does not update the icon immediately; it takes
     * effect on the next focus or text change.
     */
    private boolean clearIconVisible = true;

    public ClearAbleEditText(Context context) {
        super(context);
        initView(context);
    }

    public ClearAbleEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ClearAbleEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener focusListener) {
        this.focusListener = focusListener;
    }

    @Override
    public void setOnTouchListener(OnTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    private void initView(Context context) {
        Drawable iconDrawable = DrawableCompat.wrap(ContextCompat.getDrawable(context, R.drawable.set_password_delete_icon));
        DrawableCompat.setTint(iconDrawable, getCurrentHintTextColor());
        clearIcon = iconDrawable;
        // setCompoundDrawables uses the drawable's existing bounds, so they are set here, as a
        // square of the intrinsic height.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicHeight(), clearIcon.getIntrinsicHeight());
        // The icon starts hidden, including its own visible flag, which onTouch checks.
        setIconVisible(false);
        // The super setters are used because the overrides would only store this view as the
        // caller's listener.
        super.setOnTouchListener(this);
        super.setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Losing focus always hides the icon. On gaining focus, it shows only if text is present
        // and the switch allows it.
        if (clearIconVisible && hasFocus) {
            boolean visible = this.getText().length() > 0;
            setIconVisible(visible);
        } else {
            setIconVisible(false);
        }

        if (focusListener != null) {
            // The caller's listener runs after the icon update, for both gaining and losing focus.
            focusListener.onFocusChange(view, hasFocus);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int x = (int) event.getX();
        boolean result = false;
        // A touch counts as on the icon from the icon's width plus BaseInfoUtil.dipToPx(16) to its
        // left, up to the right padding. With width 1000, padding 20, icon 48 and an extra 48,
        // that means x above 884.
        if (clearIcon.isVisible() && x > getWidth() - getPaddingRight() - clearIcon.getIntrinsicWidth() - BaseInfoUtil.dipToPx(16.0F)) {
            //清除按钮事件处理
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // The text and any error are cleared only on ACTION_UP, but down and move events
                // in this area are consumed too and never reach the caller's listener.
                setError(null);
                setText("");
            }
            result = true;
        } else {
            //正常的事件处理
            if (touchListener != null) {
                // Outside the icon area the caller's listener decides. Without one, false is
                // returned, so the EditText's own touch handling still runs.
                result = touchListener.onTouch(v, event);
            }
        }
        return result;
    }

    @Override
    final public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        // Only a focused field updates the icon, so setText on an unfocused field leaves it
        // hidden. After a clear the text is empty, so the icon hides.
        if (isFocused()) {
            boolean visible = clearIconVisible && text.length() > 0;
            setIconVisible(visible);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable text) {

    }

    public boolean isClearIconVisible() {
        return clearIconVisible;
    }

    public void setClearIconVisible(boolean visible) {
        this.clearIconVisible = visible;
    }

    private void setIconVisible(boolean visible) {
        // The drawable's visible flag is kept in step for onTouch's check, while the compound slot
        // decides what is drawn. The left, top and bottom drawables are kept as they are.
        clearIcon.setVisible(visible, false);
        Drawable[] compoundDrawables = getCompoundDrawables();
        setCompoundDrawables(compoundDrawables[0], compoundDrawables[1], visible ? clearIcon : null, compoundDrawables[3]);
    }
}
