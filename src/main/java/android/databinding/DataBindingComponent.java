package android.databinding;

/**
 * The binding component of data binding 1.3.1, which the app's build would generate. The app's
 * binding adapters are all static, so it asks for no adapter instance.
 */
public interface DataBindingComponent {
}
