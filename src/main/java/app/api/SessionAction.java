package app.api;

/**
 * StartUpdatesTask switches on ordinal, so this order must stay.
 */
public enum SessionAction {
	START, // start session
	SKIP, // skip starting session
	STOP // stop session
}
