// Stand-in for SAP's Crystal Reports Java runtime, which no registry serves (see README.md).
package com.crystaldecisions.reports.sdk;

import com.crystaldecisions.sdk.occa.report.data.Fields;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.Value;

@Getter
@RequiredArgsConstructor
public class DataDefController {
    private final DataDefinition dataDefinition;
    private final ParameterFieldController parameterFieldController;

    @Value
    public static class DataDefinition {
        Fields parameterFields;
    }
}
