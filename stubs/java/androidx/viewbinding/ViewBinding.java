// Stand-in for AndroidX View Binding's ViewBinding (not served by Maven Central): a generated
// binding's root view.
package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

public interface ViewBinding {
    @NonNull
    View getRoot();
}
