// Stand-in for the data binding runtime's base class, which no registry serves as a jar:
// only the constructor that RecordBinding calls.
package android.databinding;

import android.view.View;

public abstract class ViewDataBinding {
    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
    }
}
