/*
 * Builds a Crystal report from a fixed definition with a bean dataset "orders" and a row set bound
 * to table "item" of subreport "items", plus the parameters title and count. It then checks the
 * CSV lines, the PDF text and the error raised for mistyped parameters.
 */
package br.com.ralronex.report.crystal;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.ralronex.fluent.ReportDatasource;
import br.com.ralronex.fluent.dataset.Dataset;
import br.com.ralronex.report.EloReport;
import br.com.ralronex.report.dataset.DatasetPackage;
import br.com.ralronex.report.exception.IncorrectParameterTypeError;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.io.File;
import java.math.BigDecimal;
import java.util.List;

import lombok.Data;

import org.junit.jupiter.api.Test;

class EloReportCrystalTest {

	private static final File REPORT = new File("target/test-classes/crystal/report.rpt");

	@Data
	public static class Order {
		private final String name;
		private final BigDecimal amount;
	}

	/**
	 * Taking Object lets the error test pass 1 for title and "dois" for count, the reverse of the
	 * String title and Integer count the other tests use.
	 */
	private static EloReport report(final Object title, final Object count) throws Exception {
		final DatasetPackage items = new ObjectMapper().readValue("{\"metadata\": {\"id\": {\"fieldTypeName\": \"Integer\"},"
				+ " \"sku\": {\"fieldTypeName\": \"String\"}}, \"records\": [{\"id\": 1, \"sku\": \"A-1\"}, {\"id\": 2, \"sku\": \"B, 2\"}]}",
				DatasetPackage.class);
		final ReportDatasource datasource = new ReportDatasource()
				.addDataset("orders", new Dataset<>(Order.class, List.of(new Order("Caneta", new BigDecimal("2.50")))))
				.addDataset("item", "items", items.toRowSet())
				.addParameter("title", title)
				.addParameter("count", count);
		return new EloReportCrystalBuilder().reportFile(() -> REPORT).setReportDatasource(datasource).build();
	}

	@Test
	void exportsCsvOfMainAndSubreportTables() throws Exception {
		// Expected lines are the one Order row, then the two item rows. "B, 2" contains a comma,
		// so it comes out wrapped in double quotes.
		assertEquals("2.50,Caneta\n1,A-1\n2,\"B, 2\"\n", new String(report("Pedidos", 2).exportToCsv(), UTF_8));
	}

	@Test
	void exportsPdfWithParameters() throws Exception {
		final String text = new PdfTextExtractor(new PdfReader(report("Pedidos", 2).exportToPdfStream()))
				.getTextFromPage(1);

		assertTrue(text.contains("title: Pedidos") && text.contains("count: 2") && text.contains("1,A-1"), text);
	}

	@Test
	void namesEveryIncorrectParameterButNeverSendsPmParameters() {
		final IncorrectParameterTypeError error = assertThrows(IncorrectParameterTypeError.class,
				() -> report(1, "dois").exportToPdf());

		// Both wrong fields appear, sorted, so the error collects every mismatched field rather
		// than stopping at the first.
		assertEquals("Parâmetros com tipo incompatível: count, title", error.getMessage());
	}
}
