package com.sysavio.watchpoint.pmm.title.search.binding;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/** A value a title search query takes as a statement parameter, bound before the query runs. */
public interface BindVariable {

    /** Sets the value at its place in the prepared statement. */
    void setInStatement(PreparedStatement statement) throws SQLException;
}
