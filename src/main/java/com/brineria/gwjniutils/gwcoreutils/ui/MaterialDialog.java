package com.brineria.gwjniutils.gwcoreutils.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brineria.gwjniutils.gwcoreutils.R;

/**
 * A card-style dialog with a title, a message and up to two buttons; the setters chain.
 */
public class MaterialDialog {
    private final AlertDialog mAlertDialog;
    private final TextView mTitleView;
    private final TextView mMessageView;
    private final Button mPositiveButton;
    private final Button mNegativeButton;

    public MaterialDialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.gw_mat_layout_materialdialog, null);
        mTitleView = (TextView) view.findViewById(R.id.material_dialog_title);
        mMessageView = (TextView) view.findViewById(R.id.material_dialog_message);
        mPositiveButton = (Button) view.findViewById(R.id.material_dialog_btn_p);
        mNegativeButton = (Button) view.findViewById(R.id.material_dialog_btn_n);
        mAlertDialog = new AlertDialog.Builder(context).setView(view).create();
    }

    public MaterialDialog setTitle(CharSequence title) {
        mTitleView.setText(title);
        return this;
    }

    public MaterialDialog setMessage(CharSequence message) {
        mMessageView.setText(message);
        return this;
    }

    public MaterialDialog setPositiveButton(CharSequence text, View.OnClickListener listener) {
        setButton(mPositiveButton, text, listener);
        return this;
    }

    public MaterialDialog setNegativeButton(CharSequence text, View.OnClickListener listener) {
        setButton(mNegativeButton, text, listener);
        return this;
    }

    public MaterialDialog setCanceledOnTouchOutside(boolean cancel) {
        mAlertDialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public MaterialDialog setOnDismissListener(DialogInterface.OnDismissListener listener) {
        mAlertDialog.setOnDismissListener(listener);
        return this;
    }

    public void show() {
        mAlertDialog.show();
    }

    public void dismiss() {
        mAlertDialog.dismiss();
    }

    private static void setButton(Button button, CharSequence text, View.OnClickListener listener) {
        button.setText(text);
        button.setOnClickListener(listener);
        button.setVisibility(View.VISIBLE);
    }
}
