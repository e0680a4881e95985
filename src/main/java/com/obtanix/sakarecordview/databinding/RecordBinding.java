/*
 * Abstract binding holding an image view and two relative layouts, leaving the view-model and
 * checked-listener setters to subclasses.
 */
package com.obtanix.sakarecordview.databinding;

import com.obtanix.sakarecordview.RecordViewModel;

public abstract class RecordBinding extends android.databinding.ViewDataBinding {
    public android.widget.ImageView imageView;

    public android.widget.RelativeLayout layoutOne;

    public android.widget.RelativeLayout layoutTwo;

/**
 * Passes no binding component, no root view and zero observed local fields to the superclass.
 */
protected RecordBinding() {
        super(null, null, 0);
    }
public abstract void setOnCheckedChangeListener(android.widget.CompoundButton.OnCheckedChangeListener onCheckedChangeListener);
public abstract void setViewModel(RecordViewModel viewModel);
}
