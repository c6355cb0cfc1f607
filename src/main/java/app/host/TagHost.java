/*
 * Declares one accessor through which an implementer supplies its string tag.
 */
package app.host;

public interface TagHost {

    String getTAG();

}
