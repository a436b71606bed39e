/*
 * Fluent setup whose setters return the builder for chaining; build() yields the EloReport, and
 * the template arrives as a resolver rather than a File.
 */
package br.com.ralronex.report;

import br.com.ralronex.fluent.ReportDatasource;
import br.com.ralronex.report.file.ReportFileResolver;

import com.fasterxml.jackson.databind.ObjectMapper;

public interface EloReportBuilder {

    EloReportBuilder reportFile(ReportFileResolver fileResolver);

    EloReportBuilder setReportDatasource(ReportDatasource datasource);

    EloReportBuilder setObjectMapper(ObjectMapper objectMapper);

    EloReport build();
}
