package app.constraints

import controllers.ConstraintController

/** WorkConstraintsTracker under its shortened name. */
class j_2(controllers: List<ConstraintController>) : WorkConstraintsTracker(controllers)
