package results;

/** Marks kotlin.Result's failed value (implemented by d5.f_2). */
public interface Failure {
}
