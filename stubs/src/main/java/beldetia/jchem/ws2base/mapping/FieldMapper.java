// Stand-in for the server platform's field mapper: finds calculators among the factories it is given and
// runs them over molecules, one result (or kept exception) per molecule, turning post-process molecules
// into their display form.
package beldetia.jchem.ws2base.mapping;

import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.mapping.calculators.ParameterizedFieldCalculator;
import beldetia.jchem.ws2base.mapping.dto.FieldKey;
import beldetia.jchem.ws2base.mapping.dto.FieldMapperContext;
import beldetia.jchem.ws2base.mapping.dto.PostProcessBatchItem;
import beldetia.jchem.ws2base.mapping.dto.PostProcessBatchProvider;
import beldetia.jchem.ws2common.mapping.dto.BatchResultSet;

import com.beldetia.connect.common.dto.BatchResult;
import com.google.common.collect.ListMultimap;

import java.util.ArrayList;
import java.util.List;

public class FieldMapper {

    private final List<? extends FieldCalculatorFactory> factories;

    public FieldMapper(List<? extends AbstractFieldCalculatorFactory<?>> factories) {
        this.factories = factories;
    }

    /** Asks each factory in turn; IllegalArgumentException when none knows the name. */
    public FieldCalculatorFactory getCalculatorFactory() {
        return new FieldCalculatorFactory() {
            @Override
            public <O, P> ParameterizedFieldCalculator<O, ChMolecule, P> calculator(String name, String defaultParameters,
                    Class<O> outputType, Class<P> parametersType) throws Exception {
                for (FieldCalculatorFactory factory : factories) {
                    ParameterizedFieldCalculator<O, ChMolecule, P> calculator = factory.calculator(name, defaultParameters, outputType, parametersType);
                    if (calculator != null) {
                        return calculator;
                    }
                }
                throw new IllegalArgumentException("No field calculator named " + name);
            }
        };
    }

    public <O, P> List<BatchResult<O>> calculateField(List<ChMolecule> molecules, ParameterizedFieldCalculator<O, ChMolecule, P> calculator,
            P parameters, FieldMapperContext context, boolean postProcess) {
        List<BatchResult<O>> results = new ArrayList<>();
        for (ChMolecule molecule : molecules) {
            try {
                O result = calculator.calculate(molecule, parameters);
                if (postProcess) {
                    postProcess(result);
                }
                results.add(BatchResult.success(result));
            } catch (Exception e) {
                results.add(BatchResult.failure(e));
            }
        }
        return results;
    }

    /** Sets each batch item of a provider with the display form of its molecule, then drops the items. */
    static void postProcess(Object result) {
        if (result instanceof PostProcessBatchProvider) {
            ListMultimap<FieldKey, PostProcessBatchItem> items = ((PostProcessBatchProvider) result).getBatchItems();
            for (PostProcessBatchItem item : items.values()) {
                item.set(BatchResultSet.of(item.get().getMolecule()));
            }
            items.clear();
        }
    }
}
