/*
 * Holds a dataset column's type name and its 1-based column index, and maps the type name to a
 * java.sql.Types code for row set metadata.
 */
package br.com.ralronex.report.dataset;

import java.sql.Types;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class DatasetMetadataField {
    private String fieldTypeName;
    private Integer columnIndex;

    public int getSqlType(){
        // Matching is exact: "Long" gives BIGINT, but "long" or an unlisted name such as "String"
        // gives VARCHAR, and a null name makes the switch throw NullPointerException.
        switch(fieldTypeName){
            case "Integer":
                return Types.INTEGER;
            case "Long":
                return Types.BIGINT;
            case "BigDecimal":
                return Types.NUMERIC;
            case "Date":
                return Types.DATE;
            case "DateTime":
                return Types.TIMESTAMP;
            case "Boolean":
                return Types.BOOLEAN;
            case "byte[]":
                return Types.BLOB;
            default:
                return Types.VARCHAR;
        }
    }
}
