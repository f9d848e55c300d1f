package callback;

import h.N_2;

public interface ResultCallback
{
	/**
	 * Receives the result as a single string.
	 */
	void onResult(@N_2 final String result);
}
