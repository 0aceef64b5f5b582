/*
 * Opens named files as input or output byte streams; opening failures throw IOException.
 */
package ebs.persistence;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface LocalFolder {

    InputStream openInputFile(String fileName) throws IOException;

    OutputStream openOutputFile(String fileName) throws IOException;
}
