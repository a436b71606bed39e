/*
 * Collects a file resolver, a datasource and an optional object mapper through chained setters;
 * build then resolves the report file and constructs an EloReportJasper from the collected values.
 */
package br.com.ralronex.report.jasper;

import br.com.ralronex.fluent.ReportDatasource;
import br.com.ralronex.report.EloReport;
import br.com.ralronex.report.EloReportBuilder;
import br.com.ralronex.report.file.ReportFileResolver;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;

public class EloReportJasperBuilder implements EloReportBuilder {

    private ReportFileResolver fileResolver;
    private ReportDatasource datasource;
    private ObjectMapper objectMapper;

    @Override
    public EloReportBuilder reportFile(ReportFileResolver fileResolver) {
        this.fileResolver = fileResolver;
        return this;
    }

    @Override
    public EloReportBuilder setReportDatasource(ReportDatasource datasource) {
        this.datasource = datasource;
        return this;
    }

    @Override
    public EloReportBuilder setObjectMapper(ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
        return this;
    }

    @Override
    public EloReport build() {
        // The file is resolved only at build time, so a resolver must have been set; each build
        // call makes a new report from the current field values.
        File reportFile = fileResolver.resolve();
        return new EloReportJasper(datasource, reportFile, objectMapper);
    }

}
