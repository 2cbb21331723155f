package app.function;

/** kotlin.jvm.functions.Function2 under the app's name. */
public interface TwoArgCallback extends kotlin.jvm.functions.Function2<Object, Object, Object> {
}
