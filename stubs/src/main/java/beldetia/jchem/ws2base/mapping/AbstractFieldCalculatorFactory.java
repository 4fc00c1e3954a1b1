// Stand-in for the server platform's field calculator factory: finds a calculator type by name, builds it
// (optionally with a result cache) and puts the licence check in front of it.
package beldetia.jchem.ws2base.mapping;

import beldetia.jchem.ws2base.dto.ChMolecule;
import beldetia.jchem.ws2base.mapping.calculators.ParameterizedFieldCalculator;
import beldetia.jchem.ws2base.mapping.dto.AdvancedFieldResult;
import beldetia.jchem.ws2base.util.license.LicenseState;
import beldetia.jchem.ws2common.util.serializer.WsGsonBuilder;

import com.google.common.base.Enums;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@SuppressWarnings("unchecked")
public abstract class AbstractFieldCalculatorFactory<T extends Enum<T> & LicensableCalculator> implements FieldCalculatorFactory {

    /** Built calculators by name, defaults and types, so that their result caches outlive one request. */
    private final Map<List<Object>, ParameterizedFieldCalculator<?, ChMolecule, ?>> built = new ConcurrentHashMap<>();

    protected abstract <O, P> ParameterizedFieldCalculator<O, ChMolecule, P> newCalculatorInstance(T calculatorType,
            Class<O> outputType, Class<P> parametersType, String defaultParameters) throws Exception;

    protected abstract Class<T> getCalculatorType();

    protected <O, P> Builder<O, P> newFieldCalculatorBuilder(ParameterizedFieldCalculator<O, ChMolecule, P> calculator) {
        return new Builder<>(calculator);
    }

    /** The calculator of that name behind the licence check; null when this factory has none by that name. */
    @Override
    public <O, P> ParameterizedFieldCalculator<O, ChMolecule, P> calculator(String name, String defaultParameters,
            Class<O> outputType, Class<P> parametersType) throws Exception {
        T type = Enums.getIfPresent(getCalculatorType(), name).orNull();
        if (type == null) {
            return null;
        }
        List<Object> key = Arrays.asList(name, defaultParameters, outputType, parametersType);
        ParameterizedFieldCalculator<O, ChMolecule, P> calculator = (ParameterizedFieldCalculator<O, ChMolecule, P>) built.get(key);
        if (calculator == null) {
            calculator = newCalculatorInstance(type, outputType, parametersType, defaultParameters);
            if (calculator == null) {
                return null;
            }
            built.put(key, calculator);
        }
        ParameterizedFieldCalculator<O, ChMolecule, P> licensed = calculator;
        return (input, parameters) -> {
            if (type.getLicenses().stream().noneMatch(LicenseState::isValid)) {
                throw new IllegalStateException("No valid license for " + name);
            }
            return licensed.calculate(input, parameters);
        };
    }

    public static final class Builder<O, P> {
        private final ParameterizedFieldCalculator<O, ChMolecule, P> calculator;
        private boolean cache;

        Builder(ParameterizedFieldCalculator<O, ChMolecule, P> calculator) {
            this.calculator = calculator;
        }

        public Builder<O, P> withCache(boolean cache) {
            this.cache = cache;
            return this;
        }

        /**
         * With the cache, results are kept per molecule mrv text and parameters JSON. A fresh result is
         * post-processed before it is kept (its batch items may write into it), and every caller gets a copy
         * of a kept AdvancedFieldResult, free to change.
         */
        public ParameterizedFieldCalculator<O, ChMolecule, P> build() {
            if (!cache) {
                return calculator;
            }
            Cache<String, O> results = CacheBuilder.newBuilder().maximumSize(100).build();
            return (input, parameters) -> {
                String key = input.exportToFormat("mrv") + '\n' + WsGsonBuilder.getGson().toJson(parameters);
                O result = results.getIfPresent(key);
                if (result == null) {
                    result = calculator.calculate(input, parameters);
                    FieldMapper.postProcess(result);
                    if (result != null) {
                        results.put(key, result);
                    }
                }
                return result instanceof AdvancedFieldResult ? (O) ((AdvancedFieldResult) result).copy() : result;
            };
        }
    }
}
