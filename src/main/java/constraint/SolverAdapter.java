package constraint;

import android.support.constraint.solver.SolverVariable;
import android.support.constraint.solver.b_2;
import android.support.constraint.solver.c_2;

public class SolverAdapter extends b_2 {
	public SolverAdapter(c_2 cv) {
		super(cv);
	}

	// Runs the base handling, then lowers the variable's counter field by one.
	@Override
	public void c(SolverVariable variable) {
		super.c(variable);
		// Decrementing after the base call means the base handling sees the old value.
		variable.j--;
	}
}
