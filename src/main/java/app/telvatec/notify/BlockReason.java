package app.telvatec.notify;

/** Why no SIM can send; the name is the status readiness and, lower-cased, the not_sent reason. */
public enum BlockReason { NO_PERMISSION, NO_SIM, SIM_NOT_SELECTED, SELECTED_SIM_MISSING }
