// Stand-in for the chemistry toolkit's chemical-terms evaluator: a Spring expression evaluated on a MolContext.
package beldetia.jep;

import beldetia.jep.context.MolContext;

import org.springframework.expression.Expression;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.expression.spel.support.SimpleEvaluationContext;

public class ChemJEP {

    private final Expression expression;

    /** Parses the expression; a syntax error throws here. */
    public ChemJEP(String expression) {
        this.expression = new SpelExpressionParser().parseExpression(expression);
    }

    /** Evaluates with only the context's methods reachable (no types, no assignments). */
    public boolean evaluate_boolean(MolContext context) throws Exception {
        Object value = expression.getValue(SimpleEvaluationContext.forReadOnlyDataBinding().withInstanceMethods()
                .withRootObject(context).build());
        if (!(value instanceof Boolean)) {
            throw new IllegalArgumentException("Not a boolean expression: " + expression.getExpressionString());
        }
        return (Boolean) value;
    }
}
