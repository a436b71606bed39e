/*
 * Holds one parameter's name and value, both final; value may be null.
 */
package br.com.ralronex.fluent.param;

import lombok.Data;

@Data
public class Param {
    private final String name;
    private final Object value;
}
