// Stand-in for SAP's Crystal Reports Java runtime, which no registry serves (see README.md).
package com.crystaldecisions.sdk.occa.report.data;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.Setter;

/** A report parameter: its name, its type and the value last set. */
@Getter
@RequiredArgsConstructor
public class ParameterField {
    private final String name;
    private final ValueType type;
    @Setter
    private Object currentValue;

    public enum ValueType {
        STRING(String.class), NUMBER(Number.class), BOOLEAN(Boolean.class), DATE(java.util.Date.class);

        private final Class<?> valueClass;

        ValueType(Class<?> valueClass) {
            this.valueClass = valueClass;
        }

        public boolean accepts(Object value) {
            return valueClass.isInstance(value);
        }

        public String toVariantTypeString() {
            return name();
        }
    }
}
