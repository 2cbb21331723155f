package functions;

/** kotlin.jvm.functions.Function2: one parsing step of a suspended stream task. */
public interface StepFunction extends kotlin.jvm.functions.Function2<Object, Object, Object> {
}
