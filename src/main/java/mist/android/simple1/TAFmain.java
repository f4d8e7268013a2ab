package mist.android.simple1;

// A compiled filter: "and"/"or" of comparisons of a named field with a literal
public class TAFmain {
	static final int AND = 0, OR = 1, EQ = 2, NE = 3, CONTAINS = 4, STARTS = 5;
	final int op;
	TAFmain left, right;
	String name, value;
	boolean number;

	TAFmain(int op, TAFmain left, TAFmain right) {
		this.op = op;
		this.left = left;
		this.right = right;
	}

	TAFmain(String name, int op, String value, boolean number) {
		this.op = op;
		this.name = name;
		this.value = value;
		this.number = number;
	}

	public boolean Eval(GetData data) {
		switch (op) {
		case AND:
			return left.Eval(data) && right.Eval(data);
		case OR:
			return left.Eval(data) || right.Eval(data);
		case EQ:
			return equal(data.getData(name));
		case NE:
			return !equal(data.getData(name));
		}
		String v = data.getData(name);
		if (v == null)
			return false;
		v = v.toLowerCase();
		String t = value.toLowerCase();
		return op == CONTAINS ? v.contains(t) : v.startsWith(t);
	}

	// A null field compares as the text "null"; a number compares with a field that parses as one
	boolean equal(String v) {
		if (v == null)
			v = "null";
		if (!number)
			return v.equals(value);
		try {
			return Double.parseDouble(v.trim()) == Double.parseDouble(value);
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
