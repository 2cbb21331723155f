/*
 * Holds mutable screen state for one id; point starts at (0, 0) and since at null.
 */
package app.calls;

public final class ScreenState {
    public float offset;
    public boolean active;
    public Long since;
    public int count;
    public boolean finished;
    public final int id;
    public IntPair point;

    public ScreenState(int id) {
        this.id = id;
        point = new IntPair(0, 0);
    }
}
