/*
 * Names three ad layouts: full screen, banner and fixed.
 */
package app.calls;

public enum AdLayout { FULL_SCREEN, BANNER, FIXED }
