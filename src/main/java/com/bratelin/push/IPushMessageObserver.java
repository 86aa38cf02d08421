/*
 * Callback a push-message handler calls on each registered listener.
 */
package com.bratelin.push;

public interface IPushMessageObserver {
	public void update();

}
