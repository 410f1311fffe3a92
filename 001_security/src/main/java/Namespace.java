/*
 * Represents the provider's namespace as a searchable object and tests a search filter against it.
 * init takes the object ID from the namespace configuration, and the display name comes from
 * UiClass's name map. matchesFilter walks the filter tree recursively. Relation expressions
 * compare values case-insensitively, function calls test contains, starts-with or ends-with on
 * upper-cased text, and conditional expressions combine their children with and or or. Only
 * @objectClass, @defaultName and @name map to values; any other property counts as matching.
 */
import com.cognos.CAM_AAA.authentication.INamespace;
import com.cognos.CAM_AAA.authentication.INamespaceConfiguration;
import com.cognos.CAM_AAA.authentication.ISearchFilter;
import com.cognos.CAM_AAA.authentication.ISearchFilterConditionalExpression;
import com.cognos.CAM_AAA.authentication.ISearchFilterFunctionCall;
import com.cognos.CAM_AAA.authentication.ISearchFilterRelationExpression;
import com.cognos.CAM_AAA.authentication.UnrecoverableException;

import java.util.Locale;

public class Namespace extends UiClass implements INamespace {

    public Namespace() {
        // The ID stays null until init sets it from the configuration.
        super(null);
    }

    public void init(INamespaceConfiguration config) throws UnrecoverableException {
        objectID = config.getID();
    }

    // does this namespace itself satisfy the filter
    public boolean matchesFilter(ISearchFilter filter) {
        switch (filter.getSearchFilterType()) {
        case 1: { // relation expression
            ISearchFilterRelationExpression expression = (ISearchFilterRelationExpression) filter;
            String value = getPropertyValue(expression.getPropertyName());
            if (value == null) {
                // property not mapped
                return true;
            }
            boolean equal = value.equalsIgnoreCase(expression.getConstraint());
            if (expression.getOperator().equals("=")) {
                return equal;
            }
            if (expression.getOperator().equals("!=")) {
                return !equal;
            }
            // Any operator other than = or != never matches.
            return false;
        }
        case 2: { // function call
            ISearchFilterFunctionCall call = (ISearchFilterFunctionCall) filter;
            String[] params = call.getParameters();
            // params[0] is the property name and params[1] the pattern. Upper-casing both makes
            // the test case-insensitive, so 'Asset users' contains 'user'.
            String value = getPropertyValue(params[0]);
            if (value == null) {
                return true;
            }
            value = value.toUpperCase();
            String pattern = params[1].toUpperCase();
            if (call.getFunctionName().equals("contains")) {
                return value.indexOf(pattern) >= 0;
            }
            if (call.getFunctionName().equals("starts-with")) {
                return value.startsWith(pattern);
            }
            if (call.getFunctionName().equals("ends-with")) {
                return value.endsWith(pattern);
            }
            // An unknown function name matches, the same as an unmapped property.
            return true;
        }
        case 3: { // conditional expression
            ISearchFilterConditionalExpression expression = (ISearchFilterConditionalExpression) filter;
            // Any operator other than 'and', in any case, is treated as or.
            boolean and = expression.getOperator().equalsIgnoreCase("and");
            ISearchFilter[] filters = expression.getFilters();
            for (int i = 0; i < filters.length; i++) {
                // A child whose result differs from the combining value ends the loop. For and,
                // the first false child returns false; for or, the first true child returns true.
                // For example, or over [false, true] returns true at the second child. An empty
                // list gives true for and and false for or.
                if (matchesFilter(filters[i]) != and) {
                    return !and;
                }
            }
            return and;
        }
        }
        // Unknown filter types never match.
        return false;
    }

    private String getPropertyValue(String propertyName) {
        if (propertyName.equals("@objectClass")) {
            return "namespace";
        }
        if (propertyName.equals("@defaultName") || propertyName.equals("@name")) {
            // Uses the name stored for the default locale, or any stored name through
            // UiClass.getName's fallback.
            return getName(Locale.getDefault());
        }
        return null;
    }
}
