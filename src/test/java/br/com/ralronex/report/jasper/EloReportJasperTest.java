/*
 * Runs the Jasper builder on a fixed template with a two-record "main" map dataset and a title
 * parameter. It checks the PDF text, that a subreport file is compiled, the CSV lines, and the
 * exceptions for a missing template, a malformed one and a failed fill.
 */
package br.com.ralronex.report.jasper;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.ralronex.fluent.ReportDatasource;
import br.com.ralronex.fluent.dataset.Dataset;
import br.com.ralronex.report.EloReport;
import br.com.ralronex.report.exception.CompileReportException;
import br.com.ralronex.report.exception.ReportNotFound;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EloReportJasperTest {

    private static final File TEMPLATE = new File("target/test-classes/jasper/report.jrxml");

    private static EloReport report(File template) {
        // amount is the Double 2.5 in one record and the Integer 10 in the other; the CSV test
        // expects 10 to appear as "10.0".
        final List<Map<String, Object>> records = List.of(Map.of("name", "Caneta", "amount", 2.5),
                Map.of("name", "Caderno", "amount", 10));
        final ReportDatasource datasource = new ReportDatasource()
                .addDataset("main", new Dataset<>(Map.class, records))
                .addParameter("title", "Pedidos")
                .addParameter("unused", null);
        return new EloReportJasperBuilder().reportFile(() -> template).setReportDatasource(datasource).build();
    }

    @Test
    void exportsPdfWithCompiledSubreport() throws Exception {
        final File compiledSubreport = new File(TEMPLATE.getParentFile(), "items.jasper");
        // Deleting items.jasper first means the isFile() check below passes only if this export
        // produced the file again.
        compiledSubreport.delete();

        final String text = new PdfTextExtractor(new PdfReader(report(TEMPLATE).exportToPdf())).getTextFromPage(1);

        assertTrue(compiledSubreport.isFile());
        // With two records the template is expected to print "Total: 2".
        assertAll(() -> assertTrue(text.contains("Pedidos")), () -> assertTrue(text.contains("Caderno")),
                () -> assertTrue(text.contains("Total: 2"), text));
    }

    @Test
    void exportsCsv() throws Exception {
        final String csv = new String(report(TEMPLATE).exportToCsvStream().readAllBytes(), StandardCharsets.UTF_8);

        // Rows with a single value still end in a comma, as in "Pedidos," and "Total: 2,", so each
        // line has two columns.
        assertEquals(List.of("Pedidos,", "Caneta,2.5", "Caderno,10.0", "Total: 2,"), csv.lines().toList());
    }

    @Test
    void missingOrBrokenTemplateFails(@TempDir Path folder) throws Exception {
        // The content is an unclosed root element, not well-formed XML, so it cannot compile.
        final File broken = Files.writeString(folder.resolve("broken.jrxml"), "<jasperReport>").toFile();

        // A missing template is expected to give ReportNotFound and a malformed one
        // CompileReportException.
        assertThrows(ReportNotFound.class, () -> report(folder.resolve("missing.jrxml").toFile()).exportToPdf());
        assertThrows(CompileReportException.class, () -> report(broken).exportToCsv());
    }

    @Test
    void fillFailureReachesTheCaller() {
        // An amount of "abc" makes filling fail; both the byte and stream exports are expected to
        // throw the JRException itself, not a wrapper.
        final EloReport report = new EloReportJasperBuilder().reportFile(() -> TEMPLATE).setReportDatasource(
                new ReportDatasource().addDataset("main", new Dataset<>(Map.class, List.of(Map.of("amount", "abc")))))
                .build();

        assertThrows(JRException.class, report::exportToPdf);
        assertThrows(JRException.class, report::exportToCsvStream);
    }

    @Test
    void exportsTemplateNamedWithoutFolder() throws Exception {
        // The template is written to the working directory under a bare name, so getParentFile()
        // of this File is null; the empty report must still export, with zero CSV bytes.
        final File template = Files.writeString(Path.of("bare.jrxml"),
                "<jasperReport xmlns=\"http://jasperreports.sourceforge.net/jasperreports\" name=\"bare\"/>").toFile();
        try {
            assertEquals(0, report(template).exportToCsv().length);
        } finally {
            template.delete();
        }
    }
}
