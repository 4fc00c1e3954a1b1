// Stand-in for the server platform's field calculator: computes a value from an input and parameters.
package beldetia.jchem.ws2base.mapping.calculators;

public interface ParameterizedFieldCalculator<O, I, P> {

    O calculate(I input, P parameters) throws Exception;
}
