/*
 * Singleton function that maps a ConstraintController to the simple name of its runtime class,
 * e.g. NetworkRequestConstraintController; INSTANCE is built with arity 1, matching its single
 * argument.
 */
package app.constraints;

import controllers.ConstraintController;
import kotlin.jvm.functions.Function1;
import jvmsupport.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ClassNameMapper extends Lambda implements Function1 {
    public static final ClassNameMapper INSTANCE = new ClassNameMapper(1);

    @Override
    public final Object invoke(Object o) {
        ConstraintController controller = (ConstraintController) o;
        Intrinsics.checkParameterNotNull("it", controller);
        return controller.getClass().getSimpleName();
    }

    public ClassNameMapper(int arity) {
        super(arity);
    }
}
