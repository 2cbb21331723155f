package runtime;

/** kotlin.jvm.internal.Ref.ObjectRef. */
public final class ValueHolder {
    public Object element;
}
