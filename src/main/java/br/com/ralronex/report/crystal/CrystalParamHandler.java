/*
 * Indexes the datasource's parameters by name. For a Crystal parameter field, it finds the
 * matching Param and sets that value as the field's current value in the named report.
 */
package br.com.ralronex.report.crystal;

import br.com.ralronex.fluent.param.Param;

import com.crystaldecisions.reports.sdk.ParameterFieldController;
import com.crystaldecisions.sdk.occa.report.data.ParameterField;
import com.crystaldecisions.sdk.occa.report.lib.ReportSDKException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Looks up the datasource's parameters by field name and sends them to the Crystal document.
 */
public class CrystalParamHandler {

	private final Map<String, Param> parameters = new HashMap<>();

	/**
	 * A later parameter with the same name replaces an earlier one in the map.
	 */
	public CrystalParamHandler(final List<Param> parameters) {
		parameters.forEach(param -> this.parameters.put(param.getName(), param));
	}

	public Param getParameterOrDefault(final ParameterField field) {
		// A field name with no supplied parameter yields a new Param holding null instead of null
		// itself.
		return parameters.getOrDefault(field.getName(), new Param(field.getName(), null));
	}

	public void sendToCrystal(final ParameterFieldController fieldController, final String reportName,
			final ParameterField field, final Param param) throws ReportSDKException {
		fieldController.setCurrentValue(reportName, field.getName(), param.getValue());
	}
}
