/*
 * Empty generic marker interface with no members.
 */
package app.json;

public interface Holder<T> {

}
