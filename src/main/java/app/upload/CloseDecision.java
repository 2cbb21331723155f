package app.upload;

/** Base of the close decisions CloseAction and FinishClose. */
public abstract class CloseDecision extends outcome.ResultUtil {
}
