/*
 * Lays out a title, a text and three buttons in a plain vertical list; unlike the library, the
 * alert type only tints the background (light green for success, white otherwise), with no icon or
 * animation.
 */
package cn.pedant.SweetAlert.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the SweetAlert dialog library: a small working dialog with a title, a text and up to three
 * buttons (confirm, neutral, cancel), whose colour follows the alert type.
 */
public class SweetAlertDialog extends Dialog {
    public static final int NORMAL_TYPE = 0;
    public static final int SUCCESS_TYPE = 2;

    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }

    private final TextView titleView;
    private final TextView contentView;
    private final Button confirmButton;
    private final Button neutralButton;
    private final Button cancelButton;
    private final LinearLayout root;
    private OnSweetClickListener confirmListener;
    private OnSweetClickListener neutralListener;
    private OnSweetClickListener cancelListener;

    public SweetAlertDialog(Context context, int alertType) {
        super(context);
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(32, 32, 32, 32);
        titleView = new TextView(context);
        titleView.setTextSize(20);
        contentView = new TextView(context);
        confirmButton = button(context, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener this dismisses at once, where the library dismisses with its
                // closing animation.
                if (confirmListener != null) confirmListener.onClick(SweetAlertDialog.this);
                else dismiss();
            }
        });
        neutralButton = button(context, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (neutralListener != null) neutralListener.onClick(SweetAlertDialog.this);
                else dismiss();
            }
        });
        cancelButton = button(context, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener this calls cancel(), which also fires any OnCancelListener set
                // on the dialog; the library only dismisses, with an animation.
                if (cancelListener != null) cancelListener.onClick(SweetAlertDialog.this);
                else cancel();
            }
        });
        neutralButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        root.addView(titleView);
        root.addView(contentView);
        root.addView(confirmButton);
        root.addView(neutralButton);
        root.addView(cancelButton);
        changeAlertType(alertType);
    }

    private Button button(Context context, View.OnClickListener listener) {
        Button b = new Button(context);
        b.setOnClickListener(listener);
        return b;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(root);
    }

    public SweetAlertDialog changeAlertType(int alertType) {
        root.setBackgroundColor(alertType == SUCCESS_TYPE ? Color.parseColor("#E8F5E9") : Color.WHITE);
        return this;
    }

    public SweetAlertDialog setTitleText(String text) {
        titleView.setText(text);
        return this;
    }

    public SweetAlertDialog setContentText(String text) {
        contentView.setText(text);
        return this;
    }

    public SweetAlertDialog setConfirmText(String text) {
        confirmButton.setText(text);
        return this;
    }

    public SweetAlertDialog setNeutralText(String text) {
        neutralButton.setText(text);
        return this;
    }

    public SweetAlertDialog setCancelText(String text) {
        cancelButton.setText(text);
        return this;
    }

    public SweetAlertDialog showNeutralButton(boolean show) {
        neutralButton.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    public SweetAlertDialog showCancelButton(boolean show) {
        cancelButton.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        confirmListener = listener;
        return this;
    }

    public SweetAlertDialog setNeutralClickListener(OnSweetClickListener listener) {
        neutralListener = listener;
        return this;
    }

    public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
        cancelListener = listener;
        return this;
    }
}
