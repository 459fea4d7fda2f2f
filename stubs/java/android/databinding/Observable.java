package android.databinding;

/**
 * Stands in for android.databinding.Observable of the Android data-binding runtime
 * (com.android.databinding:library, served only by Google's repository): something whose property
 * changes can be watched. Property id 0 means "all properties".
 */
public interface Observable {

    void addOnPropertyChangedCallback(OnPropertyChangedCallback callback);

    void removeOnPropertyChangedCallback(OnPropertyChangedCallback callback);

    abstract class OnPropertyChangedCallback {
        public abstract void onPropertyChanged(Observable sender, int propertyId);
    }
}
