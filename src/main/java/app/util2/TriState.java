/*
 * Three states: FALSE, TRUE, and UNDEFINED for neither of the two.
 */
package app.util2;

public enum TriState {
	FALSE,TRUE,UNDEFINED
}
