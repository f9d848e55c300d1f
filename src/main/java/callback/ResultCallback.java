/*
 * Callback that is handed a single non-null string result through onResult.
 */
package callback;

import androidx.annotation.NonNull;

public interface ResultCallback
{
	void onResult(@NonNull final String result);
}
