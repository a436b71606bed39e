/*
 * Unchecked error naming each mistyped parameter field. Names are sorted and comma-joined, so
 * fields title and count read "count, title" whatever the set's iteration order.
 */
package br.com.ralronex.report.exception;

import static java.lang.String.format;

import com.crystaldecisions.sdk.occa.report.data.ParameterField;

import java.util.Set;
import java.util.stream.Collectors;

public class IncorrectParameterTypeError extends RuntimeException {

    public IncorrectParameterTypeError(Set<ParameterField> fields) {
        super(format("Parâmetros com tipo incompatível: %s",
                fields.stream().map(ParameterField::getName).sorted().collect(Collectors.joining(", "))));
    }
}
