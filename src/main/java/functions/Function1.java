package functions;

/** kotlin.jvm.functions.Function1 (invoke(Object)). */
public interface Function1 extends kotlin.jvm.functions.Function1<Object, Object> {
}
