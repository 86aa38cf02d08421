package com.bratelin.model3;

/**
 * One app as the create, get and update requests return it.
 */
public class SingleApp extends App {
  public SingleApp() {
    super(0);
  }
}
