// Stand-in for SAP's Crystal Reports Java runtime, which no registry serves (see README.md).
package com.crystaldecisions.sdk.occa.report.lib;

import java.util.ArrayList;
import java.util.Collection;

public class IStrings extends ArrayList<String> {

    public IStrings(Collection<String> strings) {
        super(strings);
    }

    public String getString(int index) {
        return get(index);
    }
}
