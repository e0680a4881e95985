/*
 * Bottom-anchored menu built from a vertical list of text rows. builder must be called first,
 * because it creates the dialog and the row container that the other methods use. Items are added
 * next, and show appends the cancel row last and displays the dialog. Clicking any row closes the
 * dialog before its listener runs.
 */
package com.e5e.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 底部选项菜单: 选项按加入的顺序排列, 最下面是"取消"
 */
public class ActionSheetDialog {
    /**
     * Text colour for item rows, passed to setTextColor.
     */
    public enum SheetItemColor {
        Blue(0xFF037BFF);

        final int color;

        SheetItemColor(int color) {
            this.color = color;
        }
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    private Activity activity;
    private Dialog dialog;
    private LinearLayout items;
    /**
     * Listener for the cancel row added by show; it may stay null.
     */
    private OnSheetItemClickListener cancelListener;

    public ActionSheetDialog(Activity activity) {
        this.activity = activity;
    }

    public ActionSheetDialog builder() {
        items = new LinearLayout(activity);
        items.setOrientation(LinearLayout.VERTICAL);
        items.setBackgroundColor(Color.WHITE);
        dialog = new Dialog(activity);
        dialog.setContentView(items);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public ActionSheetDialog setcancelclick(OnSheetItemClickListener listener) {
        cancelListener = listener;
        return this;
    }

    /**
     * @param listener 点击时收到选项的位置, 从1开始; "取消"是0
     */
    public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color, OnSheetItemClickListener listener) {
        // The position comes from the rows already added: the first item gets 1 and the third gets
        // 3, because the cancel row is only added in show.
        addItem(strItem, color.color, items.getChildCount() + 1, listener);
        return this;
    }

    private void addItem(String text, int color, final int which, final OnSheetItemClickListener listener) {
        TextView item = new TextView(activity);
        item.setText(text);
        item.setTextColor(color);
        item.setTextSize(18);
        item.setGravity(Gravity.CENTER);
        item.setPadding(0, 30, 0, 30);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first; the listener is optional and skipped when null.
                close();
                if (listener != null) {
                    listener.onClick(which);
                }
            }
        });
        items.addView(item);
    }

    public ActionSheetDialog show() {
        // The cancel row takes position 0, goes below all items and uses cancelListener as it is
        // set at this moment.
        addItem("取消", Color.DKGRAY, 0, cancelListener);
        dialog.show();
        return this;
    }

    public void close() {
        dialog.dismiss();
    }
}
