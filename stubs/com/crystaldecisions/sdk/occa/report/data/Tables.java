// Stand-in for SAP's Crystal Reports Java runtime, which no registry serves (see README.md).
package com.crystaldecisions.sdk.occa.report.data;

import java.util.ArrayList;

import lombok.Value;

public class Tables extends ArrayList<Tables.Table> {

    public Table getTable(int index) {
        return get(index);
    }

    @Value
    public static class Table {
        String alias;
    }
}
