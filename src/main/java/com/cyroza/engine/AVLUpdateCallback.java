package com.cyroza.engine;

/**
 * Told, on the main thread, when an update's download starts and how it ended: a positive result
 * is done, 0 stopped, a negative one failed.
 */
public interface AVLUpdateCallback
{
	void UpdateStart();

	/**
	 * The result from download is only ever 1, 0 or -1.
	 */
	void UpdateEnd(int result);
}
