package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * Stand-in for AndroidX View Binding's ViewBinding (not served by Maven Central): a generated
 * binding's root view.
 */
public interface ViewBinding {
    @NonNull
    View getRoot();
}
