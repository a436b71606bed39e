/*
 * Collects named datasets and an ordered parameter list through add calls that each return this,
 * so calls chain. Datasets are keyed by name plus a subreport name, where null stands for the main
 * report.
 */
package br.com.ralronex.fluent;

import br.com.ralronex.fluent.dataset.Datasets;
import br.com.ralronex.fluent.param.Param;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * Named datasets and parameters handed to a report.
 */
@Data
public class ReportDatasource {
    private final Datasets datasets = new Datasets();
    private final List<Param> parameters = new ArrayList<>();

    public ReportDatasource addDataset(String name, Object dataset) {
        return addDataset(name, null, dataset);
    }

    public ReportDatasource addDataset(String name, String subreportName, Object dataset) {
        datasets.put(name, subreportName, dataset);
        return this;
    }

    /**
     * Parameters are appended, never replaced: a name added twice stays twice in the list, and
     * getParamsAsMap keeps the later value because put overwrites.
     */
    public ReportDatasource addParameter(String name, Object value) {
        parameters.add(new Param(name, value));
        return this;
    }

    public Map<String, Object> getParamsAsMap() {
        // A HashMap accepts null values, which Collectors.toMap would reject.
        final Map<String, Object> params = new HashMap<>();
        parameters.forEach(param -> params.put(param.getName(), param.getValue()));
        return params;
    }
}
