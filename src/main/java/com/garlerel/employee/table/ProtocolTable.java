/*
 * Describes a row of type, id, timestamp and content, keyed by id through PRIMARYKEY.
 */
package com.garlerel.employee.table;

import com.garlerel.sortnetwork.db.BaseTable;

public class ProtocolTable extends BaseTable {
	public ProtocolTable() {
		PRIMARYKEY = "(id)";
	}

	public String type;
	public long id;
	public String timestamp;
	public String content;
}
