package android.databinding;

/**
 * Stands in for android.databinding.DataBindingComponent of the Android data-binding runtime. The
 * compiler generates it with getters for instance binding adapters; this app's layouts use only
 * static adapters, so it has no members.
 */
public interface DataBindingComponent {
}
