/*
 * A compound vertical view that inflates its own layout into itself and keeps the inner EditText.
 * It applies the hint, single-line and input-type attributes from XML to that field. Callers reach
 * the field, or its text, through the two getters.
 */
package com.lanvavik.usercenter.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lanvavik.sdk.im.R;

/**
 * An input field with a line under it (layout common_edit_text). Attributes: hint, singleLine,
 * inputType (none, textEmailAddress, textPassword).
 */
public class CommonEditText extends LinearLayout {
    private EditText mEditText;

    public CommonEditText(Context context) {
        this(context, null);
    }

    public CommonEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // With attachToRoot set to true, the layout's views go under this LinearLayout, so the
        // findViewById below finds et_text among them.
        LayoutInflater.from(context).inflate(R.layout.common_edit_text, this, true);
        mEditText = (EditText) findViewById(R.id.et_text);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CommonEditText);
        mEditText.setHint(a.getString(R.styleable.CommonEditText_hint));
        mEditText.setSingleLine(a.getBoolean(R.styleable.CommonEditText_singleLine, true));
        // An input type of 0 means the attribute was absent, so the EditText keeps the type its
        // layout gives it. singleLine, by contrast, defaults to true.
        int inputType = a.getInt(R.styleable.CommonEditText_inputType, 0);
        if (inputType != 0) {
            mEditText.setInputType(inputType);
        }
        // A TypedArray must be recycled once read and must not be used after this.
        a.recycle();
    }

    public EditText getEditText() {
        return mEditText;
    }

    public Editable getText() {
        return mEditText.getText();
    }
}
