package constraint;

import android.support.constraint.solver.SolverVariable;
import android.support.constraint.solver.ArrayRow;
import android.support.constraint.solver.Cache;

public class SolverAdapter extends ArrayRow {
	public SolverAdapter(Cache cv) {
		super(cv);
	}

	// Runs the base handling, then lowers the variable's counter field by one.
	@Override
	public void addError(SolverVariable variable) {
		super.addError(variable);
		// Decrementing after the base call means the base handling sees the old value.
		variable.usageInRowCount--;
	}
}
