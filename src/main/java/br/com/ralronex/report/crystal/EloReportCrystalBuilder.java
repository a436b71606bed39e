/*
 * Gathers a report file resolver and a ReportDatasource through chained setters, then builds an
 * EloReportCrystal from them.
 */
package br.com.ralronex.report.crystal;

import br.com.ralronex.fluent.ReportDatasource;
import br.com.ralronex.report.EloReport;
import br.com.ralronex.report.EloReportBuilder;
import br.com.ralronex.report.file.ReportFileResolver;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;

public class EloReportCrystalBuilder implements EloReportBuilder {
	private ReportFileResolver fileResolver;
	private ReportDatasource datasource;

	@Override
	public EloReportBuilder reportFile(ReportFileResolver resolver) {
		fileResolver = resolver;
		return this;
	}

	@Override
	public EloReportBuilder setReportDatasource(ReportDatasource datasource) {
		this.datasource = datasource;
		return this;
	}

	@Override
	public EloReportBuilder setObjectMapper(ObjectMapper objectMapper) {
		return this;
	}

	@Override
	public EloReport build() {
		// The file is resolved only here, so a resolver that was never set fails with a
		// NullPointerException; a missing datasource is rejected by the EloReportCrystal
		// constructor.
		final File reportFile = fileResolver.resolve();
		return new EloReportCrystal(this.datasource, reportFile);
	}
}
