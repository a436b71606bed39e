// Stand-in for SAP's Crystal Reports Java runtime, which no registry serves (see README.md).
package com.crystaldecisions.reports.sdk;

import com.crystaldecisions.sdk.occa.report.exportoptions.ExportOptions;
import com.crystaldecisions.sdk.occa.report.exportoptions.ReportExportFormat;
import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

/**
 * Exports what was bound: CSV, a line per row of each bound table; PDF, the parameters' values and
 * the same lines.
 */
@RequiredArgsConstructor
public class PrintOutputController {
    private final List<ISubreportClientDocument> reports;

    /**
     * Unlike the Crystal Reports runtime, which renders the report's layout, this stub writes one
     * comma-joined line per bound row, and for PDF it writes each parameter's name and value
     * first.
     */
    public ByteArrayInputStream export(ExportOptions options) {
        final boolean pdf = options.getExportFormatType() == ReportExportFormat.PDF;
        final List<String> lines = new ArrayList<>();
        for (final ISubreportClientDocument report : reports) {
            if (pdf) {
                report.getDataDefController().getDataDefinition().getParameterFields()
                        .forEach(field -> lines.add(field.getName() + ": " + field.getCurrentValue()));
            }
            report.getDatabaseController().rows.values().forEach(rows -> rows.forEach(row -> lines.add(
                    row.stream().map(PrintOutputController::csvValue).collect(Collectors.joining(",")))));
        }
        return new ByteArrayInputStream(pdf ? toPdf(lines)
                : lines.stream().map(line -> line + "\n").collect(Collectors.joining()).getBytes(StandardCharsets.UTF_8));
    }

    private static String csvValue(Object value) {
        final String text = Objects.toString(value, "");
        return text.matches("(?s).*[\",\r\n].*") ? '"' + text.replace("\"", "\"\"") + '"' : text;
    }

    private static byte[] toPdf(List<String> lines) {
        final ByteArrayOutputStream output = new ByteArrayOutputStream();
        final Document document = new Document();
        PdfWriter.getInstance(document, output);
        document.open();
        lines.forEach(line -> document.add(new Paragraph(line)));
        document.close();
        return output.toByteArray();
    }
}
