package com.sysavio.watchpoint.pmm.title;

import org.hibernate.dialect.PostgreSQL95Dialect;

/**
 * The tests' PostgreSQL dialect: Hibernate's schema update lists the database's sequences by name alone,
 * so a sequence of another test's schema on the shared database would count as present in this one.
 * Only the sequences of the connection's own schema are listed here.
 */
public class SchemaSequencesDialect extends PostgreSQL95Dialect {

    @Override
    public String getQuerySequencesString() {
        return "select * from information_schema.sequences where sequence_schema = current_schema()";
    }
}
