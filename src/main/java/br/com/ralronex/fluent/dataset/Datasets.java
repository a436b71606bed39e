package br.com.ralronex.fluent.dataset;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Datasets by name, and by name plus subreport name; each is a Dataset or a java.sql.ResultSet.
 */
public class Datasets {
    /**
     * Keyed by the list [name, subreportName]. Main-report entries have null as the second
     * element.
     */
    private final Map<List<String>, Object> datasets = new HashMap<>();

    public void put(String name, String subreportName, Object dataset) {
        datasets.put(Arrays.asList(name, subreportName), dataset);
    }

    public <T> T get(String name) {
        return get(name, null);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String name, String subreportName) {
        // An absent key gives null. A wrong T fails only where the caller uses the result.
        return (T) datasets.get(Arrays.asList(name, subreportName));
    }
}
