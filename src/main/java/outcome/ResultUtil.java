package outcome;

/** Base of the location outcomes as LiveSessionManager declares them; all of it is app.util.ResultUtil. */
public abstract class ResultUtil extends app.util.ResultUtil {
}
