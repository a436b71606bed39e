/*
 * Checks DatasetPackage.toRowSet(). The JSON metadata's type names map to JDBC column types,
 * string values are converted to those types, fields absent from a record read as null, and a
 * byte[] field keeps its bytes.
 */
package br.com.ralronex.report.dataset;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.sql.rowset.CachedRowSet;

import org.junit.jupiter.api.Test;

class DatasetPackageTest {

    @Test
    void buildsTypedColumnsInRecordOrderKeepingNulls() throws Exception {
        final DatasetPackage dataset = new ObjectMapper().readValue("""
                {"metadata": {"id": {"fieldTypeName": "Integer"}, "code": {"fieldTypeName": "Long"},
                    "total": {"fieldTypeName": "BigDecimal"}, "day": {"fieldTypeName": "Date"},
                    "at": {"fieldTypeName": "DateTime"}, "paid": {"fieldTypeName": "Boolean"},
                    "note": {"fieldTypeName": "Text"}},
                 "records": [{"id": 1, "code": "9", "total": "1.50", "day": "2024-01-31",
                    "at": "2024-01-31T13:45:00", "paid": "yes", "note": "a"}, {"id": 2}]}""", DatasetPackage.class);

        final CachedRowSet rows = dataset.toRowSet();

        final List<Integer> types = new ArrayList<>();
        // Columns are read as 1 to 7 and expected in the order the metadata lists the fields: id,
        // code, total, day, at, paid, note.
        for (int column = 1; column <= 7; column++) {
            types.add(rows.getMetaData().getColumnType(column));
        }
        // Type names map as Integer to INTEGER, Long to BIGINT, BigDecimal to NUMERIC, Date to
        // DATE, DateTime to TIMESTAMP, Boolean to BOOLEAN and Text to VARCHAR.
        assertEquals(List.of(Types.INTEGER, Types.BIGINT, Types.NUMERIC, Types.DATE, Types.TIMESTAMP, Types.BOOLEAN,
                Types.VARCHAR), types);
        assertTrue(rows.next());
        // Strings are converted per column: "9" becomes 9L, "1.50" a BigDecimal keeping scale 2,
        // "2024-01-31T13:45:00" a Timestamp and "yes" the Boolean true.
        assertEquals(List.of(1, 9L, new BigDecimal("1.50"), Date.valueOf("2024-01-31"),
                Timestamp.valueOf("2024-01-31 13:45:00"), true, "a"), row(rows));
        assertTrue(rows.next());
        // The second record has only id, so the other six columns read as null rather than
        // defaults such as 0 or false.
        assertEquals(Arrays.asList(2, null, null, null, null, null, null), row(rows));
        assertFalse(rows.next());
    }

    @Test
    void keepsTheBytesOfAByteArrayField() throws Exception {
        final DatasetPackage dataset = new DatasetPackage();
        dataset.setMetadata(Map.of("photo", new DatasetMetadataField("byte[]", null)));
        dataset.setRecords(List.of(Map.of("photo", new byte[] {1, 2})));

        final CachedRowSet rows = dataset.toRowSet();

        assertTrue(rows.next());
        // assertArrayEquals compares contents element by element, so the bytes 1 and 2 must come
        // back in order.
        assertArrayEquals(new byte[] {1, 2}, (byte[]) rows.getObject("photo"));
    }

    /**
     * Reads columns 1 to 7 of the current row with getObject, which returns null for SQL NULL; the
     * caller must have moved onto a row with next() first.
     */
    private static List<Object> row(ResultSet rows) throws SQLException {
        final List<Object> row = new ArrayList<>();
        for (int column = 1; column <= 7; column++) {
            row.add(rows.getObject(column));
        }
        return row;
    }
}
