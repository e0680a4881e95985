/*
 * Wraps AlertDialog.Builder in a chained builder; builder must be called first, and show creates
 * the dialog that the button callbacks read.
 */
package com.e5e.widget;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

/**
 * 提示框: 标题, 内容, 一个或两个按钮; 点击按钮执行它的监听并关闭
 */
public class MyAlertDialog {
    private Activity activity;
    private AlertDialog.Builder builder;
    private AlertDialog dialog;

    public MyAlertDialog(Activity activity) {
        this.activity = activity;
    }

    public MyAlertDialog builder() {
        // Not cancelable, so back presses and outside touches leave it open and only a button
        // closes it.
        builder = new AlertDialog.Builder(activity).setCancelable(false);
        return this;
    }

    public MyAlertDialog setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    public MyAlertDialog setMsg(String msg) {
        builder.setMessage(msg);
        return this;
    }

    public MyAlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        builder.setPositiveButton(text, click(listener));
        return this;
    }

    public MyAlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        builder.setNegativeButton(text, click(listener));
        return this;
    }

    private DialogInterface.OnClickListener click(final View.OnClickListener listener) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                // which is a button constant such as BUTTON_POSITIVE, mapped here to the actual
                // Button; dialog is set by show, which runs before any click.
                listener.onClick(dialog.getButton(which));
            }
        };
    }

    public void show() {
        // Keeps the shown dialog for the click wrapper.
        dialog = builder.show();
    }
}
