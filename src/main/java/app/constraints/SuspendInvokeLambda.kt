/*
 * Emits exactly one candidate per call; an empty array emits Defaults.NONE.
 */
package app.constraints

// 既定値以外の最初の候補を流し、候補がすべて既定値なら既定値を流す。
suspend fun SuspendFlow.invoke(args: Array<Candidate>) {
    val chosen = args.firstOrNull { it != Defaults.NONE } ?: Defaults.NONE
    emit(chosen)
}
