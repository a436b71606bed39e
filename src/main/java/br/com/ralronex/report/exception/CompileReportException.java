/*
 * Unchecked exception that keeps a message and the underlying cause.
 */
package br.com.ralronex.report.exception;

public class CompileReportException extends RuntimeException {

    public CompileReportException(String message, Throwable cause) {
        super(message, cause);
    }
}
