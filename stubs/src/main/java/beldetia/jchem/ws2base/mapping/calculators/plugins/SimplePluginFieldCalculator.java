// Stand-in for the server platform's plugin field calculator: reads the parameters (defaults overlaid by the
// given JSON), runs a plugin on the input molecule and builds the field result from it.
package beldetia.jchem.ws2base.mapping.calculators.plugins;

import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.mapping.calculators.ParameterizedFieldCalculator;
import beldetia.jchem.ws2base.mapping.dto.AdvancedFieldResult;
import beldetia.jchem.ws2common.util.serializer.WsGsonBuilder;
import beldetia.marvin.plugin.CalculatorPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

import com.beldetia.connect.common.util.JsonUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public abstract class SimplePluginFieldCalculator<P extends CalculatorPlugin, T>
        implements ParameterizedFieldCalculator<AdvancedFieldResult, ChMolecule, JsonElement> {

    private final JsonElement defaults;
    private final Class<T> parametersType;

    public SimplePluginFieldCalculator(String defaultParamsJson, Class<T> parametersType) {
        this.defaults = defaultParamsJson == null ? null : JsonParser.parseString(defaultParamsJson);
        this.parametersType = parametersType;
    }

    public SimplePluginFieldCalculator(Class<T> parametersType) {
        this(null, parametersType);
    }

    @Override
    public AdvancedFieldResult calculate(ChMolecule input, JsonElement parameters) throws Exception {
        JsonElement json = JsonUtils.merge(parameters, defaults);
        T params = WsGsonBuilder.getGson().fromJson(json == null || json.isJsonNull() ? new JsonObject() : json, parametersType);
        SimplePluginCalculator<P> calculator = getCalculatorInstance(params);
        calculator.calculate(input.getMolecule());
        return getResult(calculator, params, input.getMolecule());
    }

    protected abstract AdvancedFieldResult getResult(SimplePluginCalculator<P> calculator, T params, Molecule originalMolecule)
            throws PluginException;

    public abstract P getPluginInstance(T params) throws PluginException;

    protected abstract SimplePluginCalculator<P> getCalculatorInstance(T params) throws PluginException;
}
