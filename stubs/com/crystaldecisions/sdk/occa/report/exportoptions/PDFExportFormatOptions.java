// Stand-in for SAP's Crystal Reports Java runtime, which no registry serves (see README.md).
package com.crystaldecisions.sdk.occa.report.exportoptions;

public class PDFExportFormatOptions {
}
