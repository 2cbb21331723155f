/*
 * Tells a call-screen call apart from any other kind of call.
 */
package app.calls;

public enum CallKind { CALL_SCREEN, OTHER }
