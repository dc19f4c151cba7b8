/*
 * An immutable holder: the five strings are set once in the constructor and only read back through
 * getters, and nothing checks them, so null fields pass through unchanged.
 */
package com.callarix.daysworld;

/**
 * One word of the server's list, with its date already written out for the "Mot du" label.
 */
public class words {
	private final String word, def, ex, type, datew;

	public words(String word, String def, String ex, String type, String datew) {
		this.word = word;
		this.def = def;
		this.ex = ex;
		this.type = type;
		this.datew = datew;
	}

	public String getWord() {
		return word;
	}

	public String getDef() {
		return def;
	}

	public String getEx() {
		return ex;
	}

	public String getType() {
		return type;
	}

	public String getDatew() {
		return datew;
	}
}
