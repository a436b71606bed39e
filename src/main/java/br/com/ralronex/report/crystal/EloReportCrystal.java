/*
 * Fills a Crystal Reports document from a ReportDatasource and exports it as PDF or CSV, either as
 * a stream or as a byte array. Each export opens the report file into one shared
 * ReportClientDocument. It then binds the main report's tables, then each subreport's tables, then
 * the parameter values, and finally asks the print output controller for the export. Parameter
 * type mismatches from the main report and every subreport are gathered and raised together as one
 * IncorrectParameterTypeError.
 */
package br.com.ralronex.report.crystal;

import br.com.ralronex.fluent.ReportDatasource;
import br.com.ralronex.fluent.dataset.Dataset;
import br.com.ralronex.fluent.param.Param;
import br.com.ralronex.report.EloReport;
import br.com.ralronex.report.exception.IncorrectParameterTypeError;

import com.crystaldecisions.reports.common.engine.Engine;
import com.crystaldecisions.reports.sdk.ISubreportClientDocument;
import com.crystaldecisions.reports.sdk.ParameterFieldController;
import com.crystaldecisions.reports.sdk.ReportClientDocument;
import com.crystaldecisions.sdk.occa.report.data.Fields;
import com.crystaldecisions.sdk.occa.report.data.ParameterField;
import com.crystaldecisions.sdk.occa.report.data.Tables;
import com.crystaldecisions.sdk.occa.report.exportoptions.CharacterSeparatedValuesExportFormatOptions;
import com.crystaldecisions.sdk.occa.report.exportoptions.ExportOptions;
import com.crystaldecisions.sdk.occa.report.exportoptions.PDFExportFormatOptions;
import com.crystaldecisions.sdk.occa.report.exportoptions.ReportExportFormat;
import com.crystaldecisions.sdk.occa.report.lib.IStrings;
import com.crystaldecisions.sdk.occa.report.lib.ReportSDKException;
import com.google.common.collect.Sets;
import com.google.common.io.ByteStreams;

import java.io.File;
import java.io.InputStream;
import java.sql.ResultSet;
import java.util.Objects;
import java.util.Set;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class EloReportCrystal implements EloReport {

	private static final Logger LOGGER = LoggerFactory.getLogger(EloReportCrystal.class);

	/**
	 * Set as the engine's "keycode" configuration property by the static initializer, which runs
	 * before any instance, and so before its ReportClientDocument, is created.
	 */
	public static final String KEY_CODE = "<CRYSTAL_KEYCODE>";

	public static final String DATASOURCE_NOT_NULL = "O datasource não pode ser nulo";
	public static final String REPORTFILE_NOT_NULL = "O arquivo do rpt não pode ser nulo";

	static {
		Engine.getDefault().getConfigurationManager().setProperty("keycode", KEY_CODE);
	}

	/**
	 * Every export reuses this one document: openReport reopens the file and the export's finally
	 * block closes it, so overlapping exports on one instance would close each other's document.
	 */
	private final ReportClientDocument reportClientDocument = new ReportClientDocument();
	private final ReportDatasource datasource;
	private final File reportFile;

	/**
	 * A null argument fails here with a NullPointerException carrying the matching message; the
	 * file is only read later, by openReport.
	 */
	public EloReportCrystal(final ReportDatasource datasource, final File reportFile) {
		this.datasource = Objects.requireNonNull(datasource, DATASOURCE_NOT_NULL);
		this.reportFile = Objects.requireNonNull(reportFile, REPORTFILE_NOT_NULL);
	}

	@Override
	@SneakyThrows
	public InputStream exportToPdfStream() {
		// Tables and parameters can only be bound once the file is open, and loadParameters throws
		// only after trying every parameter. @SneakyThrows lets the SDK's checked exceptions
		// escape undeclared.
		try {
			openReport();
			loadMainDatasets();
			loadSubreportDatasets();
			loadParameters();
			return reportClientDocument.getPrintOutputController().export(createPdfOptions());
		} finally {
			// Runs on success and on any failure, including IncorrectParameterTypeError, so the
			// document is closed after every export.
			reportClientDocument.close();
		}
	}

	@Override
	@SneakyThrows
	public byte[] exportToPdf() {
		return ByteStreams.toByteArray(exportToPdfStream());
	}

	@Override
	public ReportDatasource getDatasource() {
		return datasource;
	}

	@Override
	public File getReportFile() {
		return reportFile;
	}

	@SneakyThrows
	private void openReport() {
		if (reportClientDocument.isOpen()) {
			reportClientDocument.close();
		}
		LOGGER.info("Opening report {} ", reportFile.getAbsolutePath());
		// Opens by getPath, so a relative File resolves against the working directory, while the
		// log above shows the absolute path.
		reportClientDocument.open(reportFile.getPath(), 0);
	}

	@SneakyThrows
	private void loadMainDatasets() {
		LOGGER.info("Loading main report datasets");
		// Each table alias in the report is the key looked up among the datasource's datasets.
		final Tables crystalDatasets = reportClientDocument.getDatabaseController().getDatabase().getTables();
		for (int i = 0; i < crystalDatasets.size(); i++) {
			final String datasetName = crystalDatasets.getTable(i).getAlias();
			// A Dataset is bound from its records and element class, and the empty string names
			// the main report. If alias "ORDERS" has no entry, null fails both instanceof checks
			// and only a warning is logged.
			if (datasource.getDatasets().get(datasetName) instanceof Dataset) {
				final Dataset<?> dataset = this.datasource.getDatasets().get(datasetName);
				this.reportClientDocument.getDatabaseController()
						.setDataSource(dataset.getRecords(), dataset.getClassType(), datasetName, "");
			}else if (datasource.getDatasets().get(datasetName) instanceof ResultSet) {
				final ResultSet resultset = this.datasource.getDatasets().get(datasetName);
				this.reportClientDocument.getDatabaseController().setDataSource(resultset, datasetName, "");
			} else {
				LOGGER.warn("Não foi encontrado Dataset a tabela '{}' para o relatório principal", datasetName);
			}
		}
	}

	@SneakyThrows
	private void loadSubreportDatasets() {
		LOGGER.info("Loading subreport datasets");
		// Each subreport has its own database controller, so its tables are bound apart from the
		// main report's.
		final IStrings subReports = reportClientDocument.getSubreportController().getSubreportNames();

		for (int i = 0; i < subReports.size(); i++) {
			final String subreportName = subReports.getString(i);
			final ISubreportClientDocument subreportClientDocument = reportClientDocument.getSubreportController()
					.getSubreport(subreportName);
			final Tables crystalSubDatasets = subreportClientDocument.getDatabaseController().getDatabase()
					.getTables();

			for (int j = 0; j < crystalSubDatasets.size(); j++) {
				final String tableName = crystalSubDatasets.getTable(j).getAlias();
				// The lookup keys on both alias and subreport name, so subreports can get
				// different data for tables that share an alias.
				if (datasource.getDatasets().get(tableName, subreportName) instanceof Dataset) {
					final Dataset<?> dataset = datasource.getDatasets().get(tableName,
							subreportName);
					subreportClientDocument.getDatabaseController().setDataSource(dataset.getRecords(),
							dataset.getClassType(), tableName, subreportName);
				} else if (datasource.getDatasets().get(tableName, subreportName) instanceof ResultSet) {
					final ResultSet resultset = this.datasource.getDatasets().get(tableName,
							subreportName);
					subreportClientDocument.getDatabaseController().setDataSource(resultset, tableName,
							subreportName);
				} else {
					LOGGER.warn(
							"Não foi encontrado Dataset a tabela '{}' do subrelatório '{}'.", tableName,
							subreportName);
				}
			}
		}
	}

	@SneakyThrows
	private void loadParameters() {
		// One handler and one mismatch set serve all reports, so every incompatible field is
		// collected in a single pass.
		final CrystalParamHandler paramHandler = new CrystalParamHandler(datasource.getParameters());
		final Set<ParameterField> incorrectFields = Sets.newHashSet();

		final Fields mainParams = reportClientDocument.getDataDefController().getDataDefinition()
				.getParameterFields();

		// A null report name marks the main report; subreports pass their own name below.
		populateCrystalParameters(paramHandler, incorrectFields, mainParams, null);

		final IStrings subReports = reportClientDocument.getSubreportController().getSubreportNames();

		for (int i = 0; i < subReports.size(); i++) {
			final String subreportName = subReports.getString(i);
			final ISubreportClientDocument subreportClientDocument = reportClientDocument.getSubreportController()
					.getSubreport(subreportName);
			final Fields subreportParams = subreportClientDocument.getDataDefController().getDataDefinition()
					.getParameterFields();

			populateCrystalParameters(paramHandler, incorrectFields, subreportParams, subreportName);
		}

		// Thrown only after all reports were tried, so the error lists every mismatched field, not
		// just the first one.
		if (!incorrectFields.isEmpty()) {
			throw new IncorrectParameterTypeError(incorrectFields);
		}

	}

	private void populateCrystalParameters(final CrystalParamHandler paramHandler,
			final Set<ParameterField> incorrectFields, final Fields params, final String reportName)
			throws ReportSDKException {
		for (int i = 0; i < params.size(); i++) {

			final ParameterField field = (ParameterField) params.get(i);
			// The value is resolved before the name check, so it is fetched even for fields that
			// are then skipped.
			final Param parameter = paramHandler.getParameterOrDefault(field);

			// The check is case-sensitive: "Pm-Total" is skipped, while "pm-Total" and "Total" are
			// sent.
			if (!field.getName().startsWith("Pm-")) {
				try {
					LOGGER.debug("Carregando parâmetro \"{}\" do tipo {} com valor \"{}\"", field.getName(),
							field.getType().toVariantTypeString(), parameter.getValue());
					// Subreport fields also go through the main document's controller; only
					// reportName tells them apart.
					final ParameterFieldController fieldController = reportClientDocument.getDataDefController()
							.getParameterFieldController();
					paramHandler.sendToCrystal(fieldController, reportName, field, parameter);
				} catch (final ReportSDKException e) {
					// Only ReportSDKException counts as a mismatch and is recorded; any other
					// exception aborts the export at once.
					LOGGER.warn("Campo com tipo incompatível detectado: {}", field.getName());
					incorrectFields.add(field);
				}
			}
		}

	}

	private ExportOptions createPdfOptions() {
		final ExportOptions exportOptions = new ExportOptions();
		exportOptions.setExportFormatType(ReportExportFormat.PDF);
		exportOptions.setFormatOptions(new PDFExportFormatOptions());
		return exportOptions;
	}

	@Override
	@SneakyThrows
	public byte[] exportToCsv() {
		return ByteStreams.toByteArray(exportToCsvStream());
	}

	@Override
	@SneakyThrows
	public InputStream exportToCsvStream() {
		try {
			openReport();
			loadMainDatasets();
			loadSubreportDatasets();
			loadParameters();
			return reportClientDocument.getPrintOutputController().export(createCsvOptions());
		} finally {
			reportClientDocument.close();
		}
	}

	private ExportOptions createCsvOptions() {
		final ExportOptions exportOptions = new ExportOptions();
		// This is the same open, bind and export cycle as the PDF path; only the format differs,
		// with the CSV options left at their defaults.
		exportOptions.setExportFormatType(ReportExportFormat.characterSeparatedValues);
		exportOptions.setFormatOptions(new CharacterSeparatedValuesExportFormatOptions());
		return exportOptions;
	}

}
