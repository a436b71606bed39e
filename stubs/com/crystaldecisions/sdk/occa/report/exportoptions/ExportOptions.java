// Stand-in for SAP's Crystal Reports Java runtime, which no registry serves (see README.md).
package com.crystaldecisions.sdk.occa.report.exportoptions;

import lombok.Data;

@Data
public class ExportOptions {
    private ReportExportFormat exportFormatType;
    private Object formatOptions;
}
