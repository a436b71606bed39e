/*
 * Supplies the template File on demand; usable as a lambda.
 */
package br.com.ralronex.report.file;

import java.io.File;

@FunctionalInterface
public interface ReportFileResolver {

    File resolve();
}
