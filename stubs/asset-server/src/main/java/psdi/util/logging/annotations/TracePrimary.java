// Stands in for the asset server's marker of methods that its tracing records.
package psdi.util.logging.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface TracePrimary
{
}
