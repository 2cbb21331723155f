package core;

/** HatipPlatformPlugin's empty companion object. */
public final class PlatformCompanion {
}
