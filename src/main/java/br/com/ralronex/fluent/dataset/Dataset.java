package br.com.ralronex.fluent.dataset;

import java.util.Collection;

import lombok.Data;

/**
 * Records of one class, bound to a report table.
 */
@Data
public class Dataset<T> {
    /**
     * classType is not checked against T. Callers pass Map.class for map records.
     */
    private final Class<?> classType;
    private final Collection<T> records;
}
