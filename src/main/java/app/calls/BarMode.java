package app.calls;

/** What the in-call bar shows: nothing, the "add as customer?" question, the open form, a saved customer. */
public enum BarMode { NONE, QUESTION, FORM, SAVED }
