/*
 * Callback that receives one FileDetail per call.
 */
package app.book.format;

public interface FileListener {

    void accept(FileDetail fileDetail);

}
