package android.databinding;

/**
 * Stands in for android.databinding.InverseBindingListener of the Android data-binding runtime:
 * told when a view's two-way bound attribute was changed by the user.
 */
public interface InverseBindingListener {
    void onChange();
}
