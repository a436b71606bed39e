/*
 * Turns a JasperReports template and a report datasource into PDF or CSV bytes. Each export
 * compiles the template file again and copies the datasource's parameters, adding the template's
 * directory as SUBREPORT_DIR. It then compiles and saves the subreports the visitor finds, fills
 * the main report from the "main" dataset serialized to JSON, and exports the filled print. The
 * byte-array exports drain the matching stream export, and every result is held fully in memory.
 * Nothing is cached between calls, so each export repeats the compilation.
 */
package br.com.ralronex.report.jasper;

import static java.lang.String.format;
import static java.util.Objects.isNull;
import static java.util.Objects.requireNonNull;

import br.com.ralronex.fluent.ReportDatasource;
import br.com.ralronex.fluent.dataset.Dataset;
import br.com.ralronex.report.EloReport;
import br.com.ralronex.report.exception.CompileReportException;
import br.com.ralronex.report.exception.ReportNotFound;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ser.impl.SimpleFilterProvider;
import com.google.common.io.ByteStreams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JsonDataSource;
import net.sf.jasperreports.engine.export.JRCsvExporter;
import net.sf.jasperreports.engine.util.JRElementsVisitor;
import net.sf.jasperreports.engine.util.JRSaver;
import net.sf.jasperreports.export.SimpleExporterInput;
import net.sf.jasperreports.export.SimpleWriterExporterOutput;

@Slf4j
public class EloReportJasper implements EloReport {

    /**
     * Locale code given to the JSON data source, which applies it when parsing values from the
     * serialized records.
     */
    private static final String LOCALE_PT_BR = "pt-br";
    /**
     * Parameter name under which the absolute template directory, ending in a separator, goes to
     * the fill; compileSubReports reads it back.
     */
    private static final String SUBREPORT_DIR_PARAM = "SUBREPORT_DIR";
    public static final String DATASOURCE_NOT_NULL = "O datasource não pode ser nulo";
    public static final String REPORTFILE_NOT_NULL = "O arquivo do rpt não pode ser nulo";

    private final ReportDatasource datasource;
    private final File reportFile;
    private final ObjectMapper objectMapper;

    /**
     * Datasource and report file are required and fail fast with the messages above; a null mapper
     * is replaced by the one from createObjectMapper.
     */
    public EloReportJasper(ReportDatasource datasource, File reportFile, ObjectMapper objectMapper) {
        this.datasource = requireNonNull(datasource, DATASOURCE_NOT_NULL);
        this.reportFile = requireNonNull(reportFile, REPORTFILE_NOT_NULL);
        this.objectMapper = isNull(objectMapper) ? createObjectMapper() : objectMapper;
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
    @Override
    public byte[] exportToPdf() {
        // Drains the stream from exportToPdfStream; @SneakyThrows lets its checked exceptions
        // escape without being declared.
        return ByteStreams.toByteArray(exportToPdfStream());
    }

    @SneakyThrows
    @Override
    public InputStream exportToPdfStream() {

        final JasperReport mainReport = loadReport(reportFile)
                .orElseThrow(() -> new ReportNotFound("Não foi possível carregar o arquivo de relatório"));

        // Only the dataset registered under "main" feeds the fill; no other dataset in the
        // datasource is read here.
        Dataset<?> mainDataset = datasource.getDatasets().get("main");

        // Copying into a new map keeps the added SUBREPORT_DIR entry out of the map the datasource
        // returned.
        final Map<String, Object> reportParams = new HashMap<>(datasource.getParamsAsMap());
        // The trailing separator lets templates build subreport paths by plain concatenation, e.g.
        // "/reports/" + "sub.jasper".
        final String reportsPath = reportFile.getAbsoluteFile().getParentFile().getAbsolutePath().concat(File.separator);
        reportParams.put(SUBREPORT_DIR_PARAM, reportsPath);

        try {

            // Runs before the fill so that the compiled subreports are already saved when the main
            // report is filled.
            compileSubReports(mainReport, reportParams);

            // The template sees the records only as JSON from the object mapper, so the mapper's
            // serialization rules decide which fields are available.
            final JasperPrint jasperPrint = JasperFillManager.fillReport(mainReport, reportParams, createJsonDatasource(mainDataset));
            byte[] result = JasperExportManager.exportReportToPdf(jasperPrint);

            return new ByteArrayInputStream(result);

        } catch (JRException | JsonProcessingException e) {
            log.error("Erro ao preencher o datasource [{}]. Erro ", "main", e.getMessage(), e);
            // Fill, export and serialization failures reach the caller with their own cause.
            throw e;
        }
    }

    /**
     * Serializes all records to a JSON byte array in one pass and wraps it in a JsonDataSource, so
     * serialization errors surface as JsonProcessingException before any filling starts.
     */
    private JsonDataSource createJsonDatasource(Dataset<?> mainDataset) throws JsonProcessingException, JRException {
        byte[] jsonBytes = objectMapper.writeValueAsBytes(mainDataset.getRecords());
        JsonDataSource jsonDataSource = new JsonDataSource(new ByteArrayInputStream(jsonBytes));
        jsonDataSource.setLocale(LOCALE_PT_BR);
        return jsonDataSource;
    }

    @SneakyThrows
    @Override
    public byte[] exportToCsv() {
        // Same as exportToPdf, draining exportToCsvStream instead.
        return ByteStreams.toByteArray(exportToCsvStream());
    }

    @SneakyThrows
    @Override
    public InputStream exportToCsvStream() {

        final JasperReport mainReport = loadReport(reportFile)
                .orElseThrow(() -> new ReportNotFound("Não foi possível carregar o arquivo de relatório"));

        Dataset<?> mainDataset = datasource.getDatasets().get("main");

        final Map<String, Object> reportParams = new HashMap<>(datasource.getParamsAsMap());
        // Same directory as in the PDF export, with the trailing separator.
        final String reportsPath = reportFile.getAbsoluteFile().getParentFile().getAbsolutePath().concat(File.separator);
        reportParams.put(SUBREPORT_DIR_PARAM, reportsPath);

        try {

            compileSubReports(mainReport, reportParams);

            final JasperPrint jasperPrint = JasperFillManager.fillReport(mainReport, reportParams, createJsonDatasource(mainDataset));

            // The CSV exporter writes text into this in-memory buffer, which is handed back as a
            // byte stream once the export finishes.
            final ByteArrayOutputStream output = new ByteArrayOutputStream();
            final JRCsvExporter exporter = new JRCsvExporter();
            exporter.setExporterInput(new SimpleExporterInput(jasperPrint));
            exporter.setExporterOutput(new SimpleWriterExporterOutput(output));

            exporter.exportReport();

            return new ByteArrayInputStream(output.toByteArray());

        } catch (JRException | JsonProcessingException e) {
            log.error("Erro ao preencher o datasource [{}]. Erro ", "main", e.getMessage(), e);
            throw e;
        }

    }

    /**
     * Compiles the template from source on every call; compile errors become
     * CompileReportException and I/O errors, such as a missing file, become ReportNotFound.
     */
    private Optional<JasperReport> loadReport(File file) {

        try (FileInputStream input = new FileInputStream(file)) {
            return Optional.of(JasperCompileManager.compileReport(input));
        } catch (JRException e) {
            throw new CompileReportException(format("Erro ao compilar relatório do jasper. %s", e.getMessage()), e);
        } catch (IOException e) {
            throw new ReportNotFound(format("Não foi possível encontrar o arquivo de relatório: %s", e.getMessage(), e));
        }
    }

    /**
     * reportParams must already hold SUBREPORT_DIR, as both exports set it before calling this.
     * The visitor walks the main report rooted at that directory; each compiled subreport is then
     * written to the path from its key's getCompiledSubreport(). The first save failure is logged
     * and stops the loop with a CompileReportException.
     */
    private void compileSubReports(JasperReport mainReport, Map<String, Object> reportParams) {
        String reportsPath = reportParams.get(SUBREPORT_DIR_PARAM).toString();
        SubReportVisitor subReportVisitor = new SubReportVisitor(reportsPath);

        JRElementsVisitor.visitReport(mainReport, subReportVisitor);

        // saves each compiled subreport where the main report expects to find it
        subReportVisitor
                .getCompiledSubReports()
                .entrySet().forEach(entry -> {
                    try {
                        JRSaver.saveObject(entry.getValue(), entry.getKey().getCompiledSubreport());
                    } catch (JRException e) {
                        log.error("Erro ao salvar o subrelatório compilado {} => {}", entry.getKey(), e.getMessage(), e);
                        throw new CompileReportException(format("Erro ao salvar o subrelatório compilado %s. %s",
                                entry.getKey().getCompiledSubreport(), e.getMessage()), e);
                    }
                });
    }

    private ObjectMapper createObjectMapper() {
        final SimpleFilterProvider simpleFilterProvider = new SimpleFilterProvider();
        simpleFilterProvider.setFailOnUnknownId(false);

        final ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.setFilterProvider(simpleFilterProvider);
        return objectMapper;
    }

}
