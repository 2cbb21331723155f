package d5;

/** kotlin.Lazy. */
public interface d_2 extends kotlin.Lazy<Object> {
}
