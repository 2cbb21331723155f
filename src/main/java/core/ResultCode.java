package core;

/** kotlin.Pair under the name the probe service uses (a common.ValuePair). */
public final class ResultCode extends common.ValuePair {
    public ResultCode(Object first, Object second) {
        super(first, second);
    }
}
