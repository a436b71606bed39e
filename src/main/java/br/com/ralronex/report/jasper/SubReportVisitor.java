/*
 * Visits a report's elements and compiles the .jrxml behind each subreport expression that quotes
 * a .jasper name, keyed by that compiled path under reportsPath. Each newly compiled subreport is
 * visited by this same visitor, so nested subreports get compiled too, and a path is compiled at
 * most once per visitor.
 */
package br.com.ralronex.report.jasper;

import static java.lang.String.format;

import br.com.ralronex.report.exception.CompileReportException;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.Value;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRSubreport;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.util.JRElementsVisitor;
import net.sf.jasperreports.engine.util.JRVisitorSupport;

/**
 * Compiles the .jrxml of each subreport whose expression names a compiled file, e.g.
 * {@code $P{SUBREPORT_DIR} + "items.jasper"} compiles items.jrxml from reportsPath.
 */
@RequiredArgsConstructor
public class SubReportVisitor extends JRVisitorSupport {

    /**
     * Group 1 is the quoted text before .jasper, so "sub/lines.jasper" gives sub/lines, folder
     * included; find() keeps only the first match in the expression.
     */
    private static final Pattern COMPILED_FILE = Pattern.compile("\"([^\"]+)\\.jasper\"");

    private final String reportsPath;
    @Getter
    private final Map<SubReport, JasperReport> compiledSubReports = new HashMap<>();

    @Override
    public void visitSubreport(JRSubreport subreport) {
        final Matcher matcher = COMPILED_FILE.matcher(subreport.getExpression().getText());
        if (!matcher.find()) {
            return;
        }
        // reportsPath is joined without a separator, so "reports/" with items gives reports/items,
        // but "reports" would give reportsitems.
        final String path = reportsPath + matcher.group(1);
        final SubReport key = new SubReport(path + ".jasper");
        if (compiledSubReports.containsKey(key)) {
            return;
        }
        final String source = path + ".jrxml";
        try {
            final JasperReport compiled = JasperCompileManager.compileReport(source);
            // Storing the entry before the recursive visit makes a subreport that leads back to a
            // stored path return at containsKey instead of recursing without end.
            compiledSubReports.put(key, compiled);
            JRElementsVisitor.visitReport(compiled, this);
        } catch (JRException e) {
            throw new CompileReportException(format("Erro ao compilar subrelatório %s. %s", source, e.getMessage()), e);
        }
    }

    @Value
    public static class SubReport {
        String compiledSubreport;
    }
}
