/*
 * Turns column metadata plus a list of record maps into a disconnected CachedRowSet. toRowSet
 * first builds RowSetMetaData, numbering the columns in the metadata's entry order. It then
 * inserts one row per record, converting each value according to its column's SQL type.
 */
package br.com.ralronex.report.dataset;

import br.com.ralronex.report.CachedRowSetFactory;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.sql.RowSetMetaData;
import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetMetaDataImpl;

import lombok.Data;
import lombok.SneakyThrows;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.math.NumberUtils;

@Data
public class DatasetPackage {
    /**
     * Keyed by column name; the iteration order fixes the column numbers, which
     * createRowSetMetadata writes back into each field.
     */
    private Map<String, DatasetMetadataField> metadata;
    private List<Map<String, Object>> records;

    @SneakyThrows
    public CachedRowSet toRowSet(){
        final CachedRowSet rowSet = CachedRowSetFactory.createCachedRowSet();

        // This must come before the updates, because column names resolve only through the
        // metadata.
        rowSet.setMetaData(createRowSetMetadata());

        rowSet.moveToInsertRow();

        for (int i = records.size() - 1; i >= 0; i--) {
            final Map<String, Object> record = records.get(i);

            for (final Map.Entry<String, DatasetMetadataField> metadataField : metadata.entrySet()) {
                final String fieldName = metadataField.getKey();
                final DatasetMetadataField field = metadataField.getValue();
                // A key missing from the record yields null and is written as SQL NULL; record
                // keys absent from the metadata are ignored.
                final Object value = record.get(fieldName);

                if (Objects.isNull(value)) {
                    rowSet.updateNull(fieldName);
                } else {
                    updateFieldValue(rowSet, fieldName, field, value);
                }
            }

            rowSet.insertRow();
        }

        // Leaves the insert row and rewinds, so a reader's first next() lands on the first row.
        rowSet.moveToCurrentRow();
        rowSet.beforeFirst();
        return rowSet;
    }

    private void updateFieldValue(CachedRowSet rowSet, String fieldName, DatasetMetadataField field, Object value) throws SQLException {
        // Values are converted from their toString() form: for a "Long" field "42" becomes 42L,
        // but "abc" quietly becomes 0, while in a "BigDecimal" field it throws
        // NumberFormatException.
        switch (field.getSqlType()){
            case Types.BIGINT:
                rowSet.updateLong(fieldName, NumberUtils.toLong(value.toString()));
                break;
            case Types.NUMERIC:
                rowSet.updateBigDecimal(fieldName, new BigDecimal(value.toString()));
                break;
            case Types.INTEGER:
                rowSet.updateInt(fieldName, NumberUtils.toInt(value.toString()));
                break;
            case Types.BOOLEAN:
                rowSet.updateBoolean(fieldName, BooleanUtils.toBoolean(value.toString()));
                break;
            case Types.DATE:
                // Expects ISO text such as yyyy-MM-dd; any other format throws
                // DateTimeParseException.
                final Date sqlDate = Date.valueOf(LocalDate.parse(value.toString(), DateTimeFormatter.ISO_DATE));
                rowSet.updateDate(fieldName, sqlDate);
                break;
            case Types.TIMESTAMP:
                // Needs a date and a time joined by 'T'; a date alone fails to parse.
                final Timestamp datetime = Timestamp.valueOf(LocalDateTime.parse(value.toString(), DateTimeFormatter.ISO_DATE_TIME));
                rowSet.updateTimestamp(fieldName, datetime);
                break;
            case Types.BLOB:
                rowSet.updateObject(fieldName, value);
                break;
            default:
                rowSet.updateString(fieldName, value.toString());
                break;
        }
    }

    private RowSetMetaData createRowSetMetadata() throws SQLException {
        final RowSetMetaData md = new RowSetMetaDataImpl();
        md.setColumnCount(metadata.size());

        final List<Map.Entry<String, DatasetMetadataField>> fields = new ArrayList<>(metadata.entrySet());
        for (int i = 0 ; i < fields.size(); i++){
            final Map.Entry<String, DatasetMetadataField> entry = fields.get(i);
            final int column = i + 1;
            md.setColumnName(column, entry.getKey());
            md.setColumnType(column, entry.getValue().getSqlType());
            // Mutates the shared metadata field each time a row set is built.
            entry.getValue().setColumnIndex(column);
        }

        return md;
    }
}
