/*
 * Four kinds of title operation: created, ingested, distributed and deleted.
 */
package com.sysavio.watchpoint.pmm.title;

public enum TitleOperationTypeEnum {
	Created, Ingested, Distributed, Deleted;
}
