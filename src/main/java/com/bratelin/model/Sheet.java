package com.bratelin.model;

/**
 * Records the column list of one stored table, so an upgrade can tell which columns changed.
 */
public class Sheet {
	private Long id;
	private String tableName;
	private String tableColumns;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getTableColumns() {
		return tableColumns;
	}

	public void setTableColumns(String tableColumns) {
		this.tableColumns = tableColumns;
	}
}
