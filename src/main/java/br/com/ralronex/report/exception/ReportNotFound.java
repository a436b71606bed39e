/*
 * Unchecked exception carrying only a message, with no cause.
 */
package br.com.ralronex.report.exception;

public class ReportNotFound extends RuntimeException {

    public ReportNotFound(String message) {
        super(message);
    }
}
