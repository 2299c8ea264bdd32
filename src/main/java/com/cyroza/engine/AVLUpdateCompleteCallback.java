package com.cyroza.engine;

/**
 * A host's notice that the update dialog's update ended, with AVLUpdateCallback's result.
 */
public interface AVLUpdateCompleteCallback
{
	void UpdateComplete(int result);
}
