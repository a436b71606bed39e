// Stand-in for SAP's Crystal Reports Java runtime, which no registry serves (see README.md).
package com.crystaldecisions.reports.sdk;

import com.crystaldecisions.sdk.occa.report.lib.IStrings;

import java.util.Map;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class SubreportController {
    private final Map<String, ISubreportClientDocument> subreports;

    public IStrings getSubreportNames() {
        return new IStrings(subreports.keySet());
    }

    public ISubreportClientDocument getSubreport(String name) {
        return subreports.get(name);
    }
}
