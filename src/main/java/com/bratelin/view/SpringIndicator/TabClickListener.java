package com.bratelin.view.SpringIndicator;

/**
 * Callers may report the current position again, so handlers should tolerate repeat clicks.
 */
public interface TabClickListener {
  /**
   * Called with tab selected position. It is possible that the position no changed.
   *
   * @param position tab position
   * @return boolean Notifies whether the click event is consumed or not
   */
  boolean onTabClick(int position);
}
