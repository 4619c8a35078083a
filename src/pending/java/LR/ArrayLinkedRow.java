/*
 * Stores a row's nonzero coefficients keyed by variable id in three parallel arrays, with used
 * slots chained from head in ascending id order. New slots are taken past tail until every slot
 * has been used. After that, slots freed by removeVariable (marked with id -1) are reused, and the
 * arrays double when none is free. Each insertion bumps the variable's usageInRowCount and calls
 * addToRow with owner. Removals undo this, calling removeFromRow only when asked, so variables
 * track the rows that use them. Lookups walk the chain linearly, bounded by size.
 */
package LR;

import java.util.Arrays;

// Terms of a row kept in parallel arrays; the used slots form a linked list
// through nextIndices, ordered by variable id.
public class ArrayLinkedRow implements LinearEquation.EquationTerms {

	/**
	 * updateVariable treats any incoming value or summed coefficient with magnitude below 0.001 as
	 * zero.
	 */
	public static float epsilon = 0.001F;
	public final LinearEquation owner;
	public final SolverCache cache;
	public int size = 0;
	public int capacity = 8;
	/**
	 * Cleared by removeVariable when that variable leaves the row; nothing here sets it.
	 */
	public SolverVariable pivot = null;


	/**
	 * Slot index of the next term in id order; -1 ends the chain.
	 */
	public int[] nextIndices = new int[capacity];
	public float[] values = new float[capacity];
	/**
	 * First slot in the chain, or -1 when the row is empty.
	 */
	public int head = -1;
	/**
	 * Before full, the last slot handed out (-1 means slot 0 is next); once full, the slot most
	 * recently freed.
	 */
	public int tail = -1;
	// set once the slots have all been used, after which freed slots are reused
	public boolean full = false;
	/**
	 * A slot freed by removeVariable is set to -1; slots added by growing are zero-filled by
	 * Arrays.copyOf.
	 */
	public int[] variableIds = new int[capacity];

	public ArrayLinkedRow(LinearEquation owner, SolverCache cache) {
		this.owner = owner;
		this.cache = cache;
	}

	@Override
	public final void clear() {
    int current= head;

    // Every walk stops at -1 or after size steps, so it visits at most size slots. Each variable
    // is detached from owner before the indices are reset.
    for (int i = 0; (current != -1) && (i < size); i++) {
			SolverVariable variable = cache.indexedVariables[variableIds[current]];
			if (variable != null) {
				variable.removeFromRow(owner);
			}
			current = nextIndices[current];
		}

		// With tail at -1 and full false, later insertions hand out slots again starting from 0,
		// overwriting old contents.
		head = -1;
		tail = -1;
		full = false;
		size = 0;
	}

	@Override
	public final float getVariableValue(SolverVariable v) {
    // An absent variable returns 0, the same as a zero coefficient.
    int current= head;
    for (int i = 0; (current != -1) && (i < size); i++) {
			if (variableIds[current] == v.id) {
				return values[current];
			}
			current = nextIndices[current];
		}
		return 0;
	}

	@Override
	public int getSize() {
		return size;
	}

	@Override
	public boolean hasVariable(SolverVariable v) {
    int current= head;
    for (int i = 0; (current != -1) && (i < size); i++) {
			if (variableIds[current] == v.id) {
				return true;
			}
			current = nextIndices[current];
		}
		return false;
	}

	@Override
	public void negate() {
    int current = head;
    for (int i = 0; ((current != -1) && (i < size)); i++) {
			values[current] *= -1;
			current= nextIndices[current];
		}
	}

	@Override
	public String toString() {
		// Builds one " -> value : variable" segment per term, in id order.
		String s = "";
    int current=head;
    for (int i = 0; (current != -1) && (i < size); i++) {

			s += " -> ";
			s += values[current] + " : ";
			s += this.cache.indexedVariables[variableIds[current]];
			current = nextIndices[current];
		}
		return s;
	}

	// Replaces the row's variable in this row by the terms of that row.
	@Override
	public float updateFromRow(LinearEquation row, boolean removeFromRow) {
		// Substitutes row's defining terms for row.variable. Example: here x has 2; row defines x
		// with {y: 3, z: -1}. x is removed, y gains 6 and z gains -2 (added to any existing
		// coefficients), and 2 is returned. If x is absent, every scaled value is 0 and
		// updateVariable skips it.
		float value = getVariableValue(row.variable);
		removeVariable(row.variable, removeFromRow);
		LinearEquation.EquationTerms terms = row.variables;
		int count = terms.getSize();
		for (int i = 0; i < count; i++) {
			SolverVariable variable = terms.getVariable(i);
			updateVariable(variable, terms.getVariableValue(variable) * value, removeFromRow);
		}
		return value;
	}

	@Override
	public final void addVariable(SolverVariable v, float value) {
		// Setting a coefficient to exactly 0 removes the term instead of storing it.
		if (value == 0) {
			removeVariable(v, true);
			return;
		}
		int current = head;


		// An empty row puts its first term in slot 0 as the head.
		if (current == -1) {
			head = 0;
			values[head] = value;
			variableIds[head] = v.id;
			nextIndices[head] = -1;
			v.usageInRowCount++;
			v.addToRow(owner);
			size++;
			if (!full) {
				tail++;
				if (tail >= variableIds.length) {
					full = true;
					tail = variableIds.length - 1;
				}
			}
			return;
		}
    int counter =0;
    int previous=-1;
		while ((current != -1) && counter<size) {
			int index = current;

			// An existing term is overwritten in place; usage counts don't change.
			if (variableIds[index] == v.id) {
				values[index] = value;
				return;
			}
			// The chain is sorted, so previous ends as the last slot with a smaller id, and the
			// new term is linked after it.
			if (variableIds[index] < v.id) {
				previous = index;
			}
			current = nextIndices[index];
			counter++;
		}

    // Picks a slot: the one after tail while not full. Once full, tail is reused if it was freed.
    // Otherwise the arrays are scanned for a -1 id, and growth happens only if none is found.
    int availableIndex = (tail + 1);
		if (full) {
			if (variableIds[tail] != -1) {
				availableIndex = variableIds.length;
			} else {
				availableIndex = tail;
			}
		}
		if(availableIndex >=variableIds.length && size<variableIds.length){
			for(int i=0;i<variableIds.length;i++){
				if(variableIds[i]==-1){
					availableIndex=i;
					break;
				}
			}
		}
      // Growth doubles the arrays and uses the first new slot. Example: length 8 becomes 16, slot
      // 8 is used, and tail is set to 7 then advanced to 8 below.
      if (availableIndex >= variableIds.length) {
        availableIndex=variableIds.length;
				capacity = capacity * 2;
				full = false;
				tail = availableIndex - 1;
				values = Arrays.copyOf(values, capacity);
				variableIds = Arrays.copyOf(variableIds, capacity);
				nextIndices = Arrays.copyOf(nextIndices, capacity);
			}
		variableIds[availableIndex] = v.id;
		values[availableIndex] = value;

		// No smaller id was found, so the new term becomes the head.
		if (previous != -1) {
			nextIndices[availableIndex] = nextIndices[previous];
			nextIndices[previous] = availableIndex;
		} else {
			nextIndices[availableIndex] = head;
			head = availableIndex;
		}
		v.usageInRowCount++;
		v.addToRow(owner);
		size++;
		if (!full) {
			tail++;
		}
		if (size >= variableIds.length) {
			full = true;
		}
		if (tail >= variableIds.length) {
			full = true;
			tail = variableIds.length - 1;
		}
	}

	@Override
	public void updateVariable(SolverVariable v, float value, boolean removeFromRow) {
		// Adds value to any existing coefficient rather than replacing it; an increment within
		// epsilon of zero is ignored.
		if (value > -epsilon && value < epsilon) {
			return;
		}
		int current = head;


		if (current == -1) {
			head = 0;
			values[head] = value;
      variableIds[head] = v.id;
			nextIndices[head] = -1;
			v.usageInRowCount++;
			v.addToRow(owner);
			size++;
			if (!full) {
				tail++;
				if (tail >= variableIds.length) {
					full = true;
					tail = variableIds.length - 1;
				}
			}
			return;
		}
		int prev = -1;
    int counter =0;
		while ((current != -1) && counter<size) {

			int index = current;

			if (variableIds[index] == v.id) {
				// Example: 0.5 plus -0.4995 gives 0.0005, which is snapped to 0, so the term is
				// unlinked and counted out.
				float fv = values[index]+value;
				if (fv > -epsilon && fv < epsilon) {
					fv = 0;
				}
				values[index] = fv;
				if(fv==0f){

					if (index == head) {
						head = nextIndices[index];
					} else {
						nextIndices[prev] = nextIndices[index];
					}
					if (removeFromRow) {
						v.removeFromRow(owner);
					}
					if (full) {
            tail = index;
					}
					v.usageInRowCount--;
					size--;
				}
				return;
			}
			if (variableIds[index] < v.id) {
				prev = index;
			}
			current = nextIndices[index];
			counter++;
		}

		// Slot selection and growth follow the same steps as in addVariable.
		int availableIndex = (tail + 1);
		if (full) {
			if (variableIds[tail] != -1) {
				availableIndex = variableIds.length;
			} else {
				availableIndex = tail;
			}
		}

		if(availableIndex >=variableIds.length && size<variableIds.length){
			for(int i=0;i<variableIds.length;i++){
				if(variableIds[i]==-1){
					availableIndex=i;
					break;
				}
			}
		}


		if (availableIndex >= variableIds.length) {
			availableIndex = variableIds.length;
			capacity = capacity * 2;
			full = false;
			tail = availableIndex - 1;
			values = Arrays.copyOf(values, capacity);
			variableIds = Arrays.copyOf(variableIds, capacity);
			nextIndices = Arrays.copyOf(nextIndices, capacity);
		}
		variableIds[availableIndex] = v.id;
		values[availableIndex] = value;

		if (prev != -1) {
			nextIndices[availableIndex] = nextIndices[prev];
			nextIndices[prev] = availableIndex;
		} else {
			nextIndices[availableIndex] = head;
			head = availableIndex;
		}
		v.usageInRowCount++;
		v.addToRow(owner);
		size++;
		if (!full) {
			tail++;
		}
		if (tail >= variableIds.length) {
			full = true;
			tail = variableIds.length - 1;
		}
	}

	@Override
	public final float removeVariable(SolverVariable v, boolean removeFromRow) {
		// Returns the removed coefficient, or 0 when the variable isn't in the row.
		if (pivot == v) {
			pivot = null;
		}
		int current = head;
		if (head == -1) {
			return 0;
		}
		int counter =0;
		int previous = -1;
		while (current != -1 && counter<size) {
			int index = current;
			if (variableIds[index] == v.id) {
				if (current == head) {
					head = nextIndices[current];
				} else {
					// update previous elem to point to next elem (skipping elem to be removed)
					nextIndices[previous] = nextIndices[current];
				}
				if (removeFromRow) {
					v.removeFromRow(owner);
				}
				v.usageInRowCount--;
				size--;
				// The -1 marks the slot as free so a later insertion's scan can find it.
				variableIds[index] = -1;
				// Once every slot has been used, tail remembers this freed slot so the next
				// insertion takes it first.
				if (full) {
					tail = current;
				}
				return values[index];
			}

			previous=current;
			current = nextIndices[current];
			counter++;
		}
		return 0;
	}

	@Override
	public SolverVariable getVariable(int index) {
		// index is a position in id order, not a slot number; out-of-range positions return null.
		int current = head;
    int counter =0;

		while (current != -1 && counter<size) {
			if (counter == index) {
				return cache.indexedVariables[variableIds[current]];
			}
			current = nextIndices[current];
			counter++;
		}
		return null;
	}

	@Override
	public float getValueAt(int index) {

		// Out-of-range positions return 0.
		int h = head;
    int counter =0;
		while (h != -1 && counter<size) {
			if (counter == index) {
				return values[h];
			}
			h = nextIndices[h];
			counter++;
		}
		return 0;
	}

	@Override
	public void divideBy(float v) {
		// Divides every stored coefficient; under float rules, v of 0 gives infinities or NaN.
		int current = head;
    int counter =0;
		while (current != -1 && counter<size) {
			int index = current;
			values[index] /= v;
			current = nextIndices[current];
			counter++;
		}
	}

}
