package android.databinding;

/**
 * Stands in for android.databinding.ObservableField of the Android data-binding runtime: a value
 * whose change (set with another value) is told to the bindings that read it.
 */
public class ObservableField<T> extends BaseObservable {

    private T mValue;

    public ObservableField() {
    }

    public ObservableField(T value) {
        mValue = value;
    }

    public T get() {
        return mValue;
    }

    public void set(T value) {
        if (value != mValue) {
            mValue = value;
            notifyChange();
        }
    }
}
