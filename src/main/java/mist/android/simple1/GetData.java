package mist.android.simple1;

// Gives a filter the value of a named field of the row being tested
public interface GetData {
	String getData(String name);
}
