package jvmsupport;

/** kotlin.jvm.internal.Lambda: the base of compiled Kotlin lambdas (holds the arity). */
public abstract class Lambda extends kotlin.jvm.internal.Lambda<Object> {
    public Lambda(int arity) {
        super(arity);
    }
}
