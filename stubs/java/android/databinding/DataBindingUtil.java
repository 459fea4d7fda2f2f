package android.databinding;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stands in for android.databinding.DataBindingUtil of the Android data-binding runtime: inflates
 * a bound layout (or sets it as an activity's content) and returns its binding. Where the runtime
 * asks the compiler's generated mapper which class binds a layout, this finds the class the
 * compiler names after the layout (pb_personal_info -> <app package>.databinding.PbPersonalInfoBinding)
 * and calls its static bind(View, DataBindingComponent).
 */
public class DataBindingUtil {

    private static DataBindingComponent sDefaultComponent = null;

    /**
     * Always null here, since this stub has no setDefaultComponent, unlike the data-binding
     * runtime, where that setter changes it.
     */
    public static DataBindingComponent getDefaultComponent() {
        return sDefaultComponent;
    }

    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent,
                                                        boolean attachToParent, DataBindingComponent bindingComponent) {
        final boolean useChildren = parent != null && attachToParent;
        final View view = inflater.inflate(layoutId, parent, attachToParent);
        if (useChildren) {
            // Binds only the parent's last child, where the runtime binds every view the inflation
            // added (as a merge layout adds several).
            return bind(bindingComponent, parent.getChildAt(parent.getChildCount() - 1), layoutId);
        }
        return bind(bindingComponent, view, layoutId);
    }

    public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId) {
        activity.setContentView(layoutId);
        ViewGroup contentView = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
        return bind(sDefaultComponent, contentView.getChildAt(contentView.getChildCount() - 1), layoutId);
    }

    @SuppressWarnings("unchecked")
    private static <T extends ViewDataBinding> T bind(DataBindingComponent bindingComponent, View root, int layoutId) {
        String layoutName = root.getResources().getResourceEntryName(layoutId);
        StringBuilder className = new StringBuilder(root.getContext().getPackageName()).append(".databinding.");
        for (String part : layoutName.split("_")) {
            if (!part.isEmpty()) {
                className.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
            }
        }
        className.append("Binding");
        try {
            Class<?> cls = Class.forName(className.toString());
            return (T) cls.getMethod("bind", View.class, DataBindingComponent.class).invoke(null, root, bindingComponent);
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
        } catch (ReflectiveOperationException e) {
            // A layout with no binding class throws here, where the runtime's generated mapper
            // returns null.
            throw new IllegalArgumentException("no binding class for layout " + layoutName, e);
        }
    }
}
