/*
 * Exports a report as PDF or CSV, each as bytes or a stream, and exposes its datasource and
 * template file.
 */
package br.com.ralronex.report;

import br.com.ralronex.fluent.ReportDatasource;

import java.io.File;
import java.io.InputStream;

public interface EloReport {

    ReportDatasource getDatasource();

    File getReportFile();

    byte[] exportToPdf();

    InputStream exportToPdfStream();

    byte[] exportToCsv();

    InputStream exportToCsvStream();
}
