package coroutinecore

import kotlinx.coroutines.CompletableJob

/** kotlinx.coroutines.Job() (a new, active job). */
class Job : CompletableJob by kotlinx.coroutines.Job()
