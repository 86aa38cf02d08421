/*
 * Install target made of a space id and a table id, both held as longs, plus a Type enum whose
 * constants carry the names all, new and old.
 */
package com.bratelin.model3;

public class InstallApp {
  public InstallApp() {
  }

  /**
   * The int ids widen to long. The single-argument constructor below leaves tableId at 0.
   */
  public InstallApp(int space_id, int table_id) {
    this.spaceId = space_id;
    this.tableId = table_id;
  }

  public InstallApp(long space_id) {
    this.spaceId = space_id;
  }

  public long getSpaceId() {
    return spaceId;
  }

  public void setSpaceId(long space_id) {
    this.spaceId = space_id;
  }

  public long getTableId() {
    return tableId;
  }

  @Override
  public String toString() {
    return "InstallApp{" +
        "spaceId=" + spaceId +
        ", tableId=" + tableId +
        '}';
  }

  public void setTableId(long table_id) {
    this.tableId = table_id;
  }

  private long spaceId;
  private long tableId;

  public enum Type {
    ALL("all"), NEW("new"), OLD("old");
    private final String name;

    Type(String name) {
      this.name = name;
    }

    // Unknown names fall back to ALL
    public static Type search(String name) {
      for (Type type : values()) {
        // Matching is exact and case-sensitive, so "New" or a null name matches nothing and yields
        // ALL.
        if (type.name.equals(name)) return type;
      }
      return ALL;
    }
  }
}
