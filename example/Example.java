/*
 * Reads the DatasetPackage named first and registers its records twice in one ReportDatasource:
 * once as a Map dataset and once as the row set from toRowSet(). Each trailing name=value argument
 * is added as a String parameter. The same datasource then feeds a Jasper report and a Crystal
 * report, and export writes each one's PDF and CSV, printing the path that Files.write returns.
 */
import br.com.ralronex.fluent.ReportDatasource;
import br.com.ralronex.fluent.dataset.Dataset;
import br.com.ralronex.report.EloReport;
import br.com.ralronex.report.crystal.EloReportCrystalBuilder;
import br.com.ralronex.report.dataset.DatasetPackage;
import br.com.ralronex.report.jasper.EloReportJasperBuilder;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

/**
 * Exports a DatasetPackage JSON file through both engines to PDF and CSV.
 * Arguments: package.json template.jrxml crystal-definition.rpt output-folder [name=value ...]
 * The Jasper report reads the records as its "main" dataset; the Crystal table "records" reads toRowSet().
 */
public class Example {

    public static void main(String[] args) throws Exception {
        final DatasetPackage records = new ObjectMapper().readValue(new File(args[0]), DatasetPackage.class);
        final ReportDatasource datasource = new ReportDatasource()
                .addDataset("main", new Dataset<>(Map.class, records.getRecords()))
                .addDataset("records", records.toRowSet());
        // Parameters start at index 4. Split with limit 2 keeps any later '=' in the value, so
        // "title=a=b" gives name "title" and value "a=b"; an argument with no '=' leaves
        // parameter[1] out of bounds.
        for (int i = 4; i < args.length; i++) {
            final String[] parameter = args[i].split("=", 2);
            datasource.addParameter(parameter[0], parameter[1]);
        }
        final Path output = Files.createDirectories(Path.of(args[3]));
        export(new EloReportJasperBuilder().reportFile(() -> new File(args[1]).getAbsoluteFile())
                .setReportDatasource(datasource).build(), output.resolve("jasper"));
        export(new EloReportCrystalBuilder().reportFile(() -> new File(args[2]))
                .setReportDatasource(datasource).build(), output.resolve("crystal"));
    }

    private static void export(EloReport report, Path name) throws Exception {
        // name has no extension, so output/jasper becomes output/jasper.pdf and output/jasper.csv,
        // each created or overwritten.
        System.out.println(Files.write(Path.of(name + ".pdf"), report.exportToPdf()));
        System.out.println(Files.write(Path.of(name + ".csv"), report.exportToCsv()));
    }
}
