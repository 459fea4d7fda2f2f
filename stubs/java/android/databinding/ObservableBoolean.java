package android.databinding;

/**
 * Stands in for android.databinding.ObservableBoolean of the Android data-binding runtime: an
 * observable boolean; set with another value tells the bindings that read it.
 */
public class ObservableBoolean extends BaseObservable {

    private boolean mValue;

    public boolean get() {
        return mValue;
    }

    public void set(boolean value) {
        if (value != mValue) {
            mValue = value;
            notifyChange();
        }
    }
}
