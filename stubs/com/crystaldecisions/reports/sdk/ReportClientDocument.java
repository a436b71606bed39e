// Stand-in for SAP's Crystal Reports Java runtime, which no registry serves (see README.md).
package com.crystaldecisions.reports.sdk;

import com.crystaldecisions.sdk.occa.report.data.Fields;
import com.crystaldecisions.sdk.occa.report.data.ParameterField;
import com.crystaldecisions.sdk.occa.report.data.Tables;
import com.crystaldecisions.sdk.occa.report.lib.ReportSDKException;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

import lombok.Value;

/**
 * Opens a plain report definition, a properties file: {@code tables=alias,...},
 * {@code parameters=name:type,...} (types string, number, boolean, date), {@code subreports=name,...}
 * and, for each subreport, {@code name.tables} and {@code name.parameters}.
 */
public class ReportClientDocument {
    private Report main;
    private final Map<String, ISubreportClientDocument> subreports = new LinkedHashMap<>();
    private final ParameterFieldController parameterFieldController = new ParameterFieldController(
            name -> name == null || name.isEmpty() ? main : subreports.get(name));

    public boolean isOpen() {
        return main != null;
    }

    /**
     * Unlike the Crystal Reports runtime, which opens a .rpt report file and applies openOptions,
     * this stub loads the path as a properties text file and ignores openOptions.
     */
    public void open(String path, int openOptions) throws ReportSDKException {
        final Properties definition = new Properties();
        try (Reader reader = Files.newBufferedReader(Path.of(path))) {
            definition.load(reader);
        } catch (IOException e) {
            throw new ReportSDKException("Cannot open report " + path, e);
        }
        main = read(definition, "");
        for (final String name : list(definition, "subreports")) {
            subreports.put(name, read(definition, name + "."));
        }
    }

    public void close() {
        main = null;
        subreports.clear();
    }

    public DatabaseController getDatabaseController() {
        return main.getDatabaseController();
    }

    public DataDefController getDataDefController() {
        return main.getDataDefController();
    }

    public SubreportController getSubreportController() {
        return new SubreportController(subreports);
    }

    public PrintOutputController getPrintOutputController() {
        final List<ISubreportClientDocument> reports = new ArrayList<>(List.of(main));
        reports.addAll(subreports.values());
        return new PrintOutputController(reports);
    }

    private Report read(Properties definition, String prefix) {
        final Tables tables = new Tables();
        list(definition, prefix + "tables").forEach(alias -> tables.add(new Tables.Table(alias)));
        final Fields fields = new Fields();
        for (final String field : list(definition, prefix + "parameters")) {
            final int colon = field.lastIndexOf(':');
            fields.add(new ParameterField(field.substring(0, colon),
                    ParameterField.ValueType.valueOf(field.substring(colon + 1).toUpperCase(Locale.ROOT))));
        }
        return new Report(new DatabaseController(new DatabaseController.Database(tables)),
                new DataDefController(new DataDefController.DataDefinition(fields), parameterFieldController));
    }

    private static List<String> list(Properties definition, String key) {
        return Arrays.stream(definition.getProperty(key, "").split(",")).map(String::trim)
                .filter(item -> !item.isEmpty()).collect(Collectors.toList());
    }

    @Value
    private static class Report implements ISubreportClientDocument {
        DatabaseController databaseController;
        DataDefController dataDefController;
    }
}
