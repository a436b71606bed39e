/*
 * Wraps RowSetProvider so callers get a new empty CachedRowSet in one static call; the class
 * cannot be instantiated.
 */
package br.com.ralronex.report;

import java.sql.SQLException;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetProvider;

public final class CachedRowSetFactory {

    private CachedRowSetFactory() {
    }

    public static CachedRowSet createCachedRowSet() throws SQLException {
        return RowSetProvider.newFactory().createCachedRowSet();
    }
}
