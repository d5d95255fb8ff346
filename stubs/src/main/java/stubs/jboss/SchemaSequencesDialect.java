// Part of the JBoss stand-in (host stand-in): the database dialect of the program on the machine's shared PostgreSQL.
package stubs.jboss;

import org.hibernate.dialect.PostgreSQL95Dialect;

/**
 * The host's PostgreSQL dialect: Hibernate's schema update lists the database's sequences by name alone,
 * so a sequence of another schema on the shared database (the tests' schemas) would count as present in this one.
 * Only the sequences of the connection's own schema are listed here.
 */
public class SchemaSequencesDialect extends PostgreSQL95Dialect {

    @Override
    public String getQuerySequencesString() {
        return "select * from information_schema.sequences where sequence_schema = current_schema()";
    }
}
