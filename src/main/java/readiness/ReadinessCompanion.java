package readiness;

/** HatipReadinessPlugin'in boş eşlik nesnesi. */
public final class ReadinessCompanion {
}
