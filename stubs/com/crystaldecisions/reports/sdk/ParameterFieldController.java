// Stand-in for SAP's Crystal Reports Java runtime, which no registry serves (see README.md).
package com.crystaldecisions.reports.sdk;

import com.crystaldecisions.sdk.occa.report.data.ParameterField;
import com.crystaldecisions.sdk.occa.report.lib.ReportSDKException;

import java.util.function.Function;

import lombok.RequiredArgsConstructor;

/** Sets parameter values in the main report (null or empty name) or in the named subreport. */
@RequiredArgsConstructor
public class ParameterFieldController {
    private final Function<String, ISubreportClientDocument> reportByName;

    public void setCurrentValue(String reportName, String fieldName, Object value) throws ReportSDKException {
        final ISubreportClientDocument report = reportByName.apply(reportName);
        final ParameterField field = report == null ? null
                : report.getDataDefController().getDataDefinition().getParameterFields().stream()
                        .filter(candidate -> candidate.getName().equals(fieldName)).findFirst().orElse(null);
        if (field == null || !field.getType().accepts(value)) {
            throw new ReportSDKException("Invalid value for parameter " + fieldName + ": " + value, null);
        }
        field.setCurrentValue(value);
    }
}
