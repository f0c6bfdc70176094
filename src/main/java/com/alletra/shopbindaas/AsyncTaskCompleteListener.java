package com.alletra.shopbindaas;

/**
 * An interface representing a listener for task completion events.
 */

public interface AsyncTaskCompleteListener<T> {
	/**
	 * Receives the background task's result. Implementers here also handle null.
	 */
	public void onTaskComplete(T result);
}
