// Stand-in for the server platform's lookup of field calculators by name.
package beldetia.jchem.ws2base.mapping;

import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.mapping.calculators.ParameterizedFieldCalculator;

public interface FieldCalculatorFactory {

    <O, P> ParameterizedFieldCalculator<O, ChMolecule, P> calculator(String name, String defaultParameters,
            Class<O> outputType, Class<P> parametersType) throws Exception;
}
