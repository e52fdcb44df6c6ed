/*
 * Builds its layout in code in onCreate from fields set beforehand: a centred title only when one
 * is set, the content text, then a row with an optional cancel button and an OK button of equal
 * widths. The setters only store values, so they take effect only when called before the dialog is
 * first shown; views that already exist are not updated.
 */
package com.evrobex.mitebex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A question with an OK and a Cancel button. OK dismisses and tells the listener; Cancel only
 * dismisses. An empty cancel text leaves the OK button alone; an empty OK text keeps "确定".
 */
public class ConfirmDialog extends Dialog {

    public interface ConfirmListener {
        void onConfirm();
    }

    private CharSequence title;
    private CharSequence content;
    private CharSequence okText;
    private CharSequence cancelText;
    /**
     * Content size in sp, the unit setTextSize uses when none is given.
     */
    private float contentTextSize = 16f;
    /**
     * Null keeps the TextView's default colour.
     */
    private Integer contentColor;
    private ConfirmListener listener;

    public ConfirmDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which runs at the end of this method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context context = getContext();
        // 16 dp in pixels, e.g. 32 px at density 2, used around the dialog and above and below the
        // content.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        if (!TextUtils.isEmpty(title)) {
            TextView tvTitle = new TextView(context);
            tvTitle.setText(title);
            tvTitle.setTextSize(18f);
            tvTitle.setGravity(Gravity.CENTER);
            root.addView(tvTitle);
        }
        TextView tvContent = new TextView(context);
        tvContent.setText(content);
        tvContent.setTextSize(contentTextSize);
        tvContent.setGravity(Gravity.CENTER);
        tvContent.setPadding(0, pad, 0, pad);
        if (contentColor != null) {
            tvContent.setTextColor(contentColor);
        }
        root.addView(tvContent);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.CENTER);
        if (!TextUtils.isEmpty(cancelText)) {
            // Added first, so cancel sits to the left of OK.
            buttons.addView(button(context, cancelText, v -> dismiss()));
        }
        buttons.addView(button(context, TextUtils.isEmpty(okText) ? "确定" : okText, v -> {
            // Dismissing first means the listener runs with this dialog already gone.
            dismiss();
            if (listener != null) {
                listener.onConfirm();
            }
        }));
        root.addView(buttons);
        setContentView(root);
    }

    private TextView button(Context context, CharSequence text, View.OnClickListener click) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextSize(16f);
        tv.setGravity(Gravity.CENTER);
        // Raw pixels, not dp, so this padding looks smaller on denser screens.
        tv.setPadding(24, 16, 24, 16);
        tv.setOnClickListener(click);
        // Zero width with weight 1 shares the row equally: a lone OK takes all of it, two buttons
        // take half each.
        tv.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        return tv;
    }

    public CharSequence getTitle() {
        return title;
    }

    /**
     * Does not call super, so the window keeps no title and the text only reaches the view built
     * in onCreate.
     */
    @Override
    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public CharSequence getContent() {
        return content;
    }

    public void setContent(CharSequence content) {
        this.content = content;
    }

    public CharSequence getOkText() {
        return okText;
    }

    public void setOkText(CharSequence okText) {
        this.okText = okText;
    }

    public CharSequence getCancelText() {
        return cancelText;
    }

    public void setCancelText(CharSequence cancelText) {
        this.cancelText = cancelText;
    }

    public float getContentTextSize() {
        return contentTextSize;
    }

    public void setContentTextSize(float contentTextSize) {
        this.contentTextSize = contentTextSize;
    }

    public Integer getContentColor() {
        return contentColor;
    }

    public void setContentColor(Integer contentColor) {
        this.contentColor = contentColor;
    }

    public ConfirmListener getListener() {
        return listener;
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }
}
