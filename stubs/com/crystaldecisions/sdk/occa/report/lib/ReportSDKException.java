// Stand-in for SAP's Crystal Reports Java runtime, which no registry serves (see README.md).
package com.crystaldecisions.sdk.occa.report.lib;

public class ReportSDKException extends Exception {

    public ReportSDKException(String message, Throwable cause) {
        super(message, cause);
    }
}
