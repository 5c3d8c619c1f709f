package android.databinding;

import android.view.View;

/**
 * The mapper that data binding 1.3.1's DataBindingUtil creates with {@code new DataBinderMapper()}.
 * The app's own {@link DataBinderMapperImpl} extends it and knows every layout; this root instance
 * hands each call on to one DataBinderMapperImpl, created on first use.
 */
public class DataBinderMapper {
    /** Read by ViewDataBinding's static init, as in a generated mapper: the manifest's minSdkVersion. */
    static final int TARGET_MIN_SDK = 19;

    private DataBinderMapper impl;

    private DataBinderMapper impl() {
        if (impl == null) {
            try {
                impl = (DataBinderMapper) Class.forName("android.databinding.DataBinderMapperImpl").newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("no DataBinderMapperImpl in the build", e);
            }
        }
        return impl;
    }

    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        return impl().getDataBinder(component, view, layoutId);
    }

    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return impl().getDataBinder(component, views, layoutId);
    }

    public int getLayoutId(String tag) {
        return impl().getLayoutId(tag);
    }

    public String convertBrIdToString(int id) {
        return impl().convertBrIdToString(id);
    }
}
