// Stand-in for SAP's Crystal Reports Java runtime, which no registry serves (see README.md).
package com.crystaldecisions.reports.sdk;

public interface ISubreportClientDocument {

    DatabaseController getDatabaseController();

    DataDefController getDataDefController();
}
