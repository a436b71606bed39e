// Stand-in for SAP's Crystal Reports Java runtime, which no registry serves (see README.md).
package com.crystaldecisions.reports.sdk;

import com.crystaldecisions.sdk.occa.report.data.Tables;
import com.crystaldecisions.sdk.occa.report.lib.ReportSDKException;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.Value;

/** Holds the rows bound to each table, by table alias, for the export. */
@RequiredArgsConstructor
public class DatabaseController {
    @Getter
    private final Database database;
    final Map<String, List<List<Object>>> rows = new LinkedHashMap<>();

    /** Binds the records, one column per bean property of recordClass. */
    public void setDataSource(Collection<?> records, Class<?> recordClass, String tableName, String tablePrefix)
            throws ReportSDKException {
        final List<List<Object>> table = new ArrayList<>();
        try {
            final PropertyDescriptor[] properties = Introspector.getBeanInfo(recordClass, Object.class)
                    .getPropertyDescriptors();
            for (final Object record : records) {
                final List<Object> row = new ArrayList<>();
                for (final PropertyDescriptor property : properties) {
                    row.add(property.getReadMethod().invoke(record));
                }
                table.add(row);
            }
        } catch (Exception e) {
            throw new ReportSDKException("Cannot read records of " + recordClass.getName(), e);
        }
        rows.put(tableName, table);
    }

    /** Binds every row of the result set, read from its first row when it can scroll. */
    public void setDataSource(ResultSet resultSet, String tableName, String tablePrefix) throws ReportSDKException {
        final List<List<Object>> table = new ArrayList<>();
        try {
            if (resultSet.getType() != ResultSet.TYPE_FORWARD_ONLY) {
                resultSet.beforeFirst();
            }
            final int columns = resultSet.getMetaData().getColumnCount();
            while (resultSet.next()) {
                final List<Object> row = new ArrayList<>();
                for (int column = 1; column <= columns; column++) {
                    row.add(resultSet.getObject(column));
                }
                table.add(row);
            }
        } catch (SQLException e) {
            throw new ReportSDKException("Cannot read result set of " + tableName, e);
        }
        rows.put(tableName, table);
    }

    @Value
    public static class Database {
        Tables tables;
    }
}
