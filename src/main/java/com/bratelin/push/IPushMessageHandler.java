/*
 * Contract for registering, removing and notifying push-message observers.
 */
package com.bratelin.push;

public interface IPushMessageHandler {
	public void add(IPushMessageObserver observer);

	public void remove(IPushMessageObserver observer);

	public void notifyThemAll();
}
