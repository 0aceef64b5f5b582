/*
 * Saves and loads an object graph as XML in files opened through a LocalFolder, using the
 * java.beans XMLEncoder and XMLDecoder. Neither operation throws: save returns false and load
 * returns null, with the cause logged. BoardState objects are written through
 * BoardStatePersistenceDelegate so that the decoder rebuilds them by passing their rowCount and
 * columnCount to a constructor.
 */
package ebs.persistence;

import java.beans.ExceptionListener;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import org10x10.dam.game.BoardState;

public class LocalFolderDataManager<Data> implements LocalDataManager<Data> {
    private LocalFolder folder;

    public LocalFolderDataManager(LocalFolder storage) {
        folder = storage;
    }

    // remembers the first exception reported by the encoder
    class AbortExceptionListener implements ExceptionListener {

        /**
         * The first exception reported, or null; later ones are ignored so the logged cause is the
         * earliest one.
         */
        Exception exception;

        @Override
        public void exceptionThrown(Exception e) {
            if (exception == null) {
                exception = e;
            }
        }
    }

    public boolean save(String fileName, Data data) {

        AbortExceptionListener el = new AbortExceptionListener();
        XMLEncoder e = null;
        OutputStream os = null;
       
        try {
            os = folder.openOutputFile(fileName);
            e = new XMLEncoder(os);
            // XMLEncoder reports encoding problems to its exception listener instead of throwing,
            // so this listener is how save learns that writeObject failed.
            e.setExceptionListener(el);
            // Makes the encoder recreate each BoardState by passing its rowCount and columnCount
            // properties to a constructor.
            e.setPersistenceDelegate(BoardState.class, new BoardStatePersistenceDelegate());
            e.writeObject(data);
        } catch (java.io.IOException ex) {
            Logger.getLogger(LocalFolderDataManager.class.getName()).log(Level.SEVERE, null, ex);
            return false;
        } finally {
            // Closing the encoder writes out the buffered XML, which can still report errors to
            // the listener.
            if (e != null) {
                e.close();
            }
            try {
                if (os != null) {
                    os.close();
                }
            } catch (IOException ex) {
                final String m = "IOException while to saving file " + fileName;
                Logger.getLogger(LocalFolderDataManager.class.getName()).log( 
                        Level.SEVERE, m, ex.getMessage());
                
            }
        }
        // Checked only after the finally block, because errors raised while closing the encoder
        // reach the listener too.
        if (el.exception != null) {
            String m = "saving file " + fileName + " aborted: {0}";
            Logger.getLogger(LocalFolderDataManager.class.getName()).log(Level.SEVERE, m, el.exception);
            return false;
        } else {
            return true;
        }
    }

    @SuppressWarnings("unchecked")
    public Data load(String fileName) {
        try (InputStream is = folder.openInputFile(fileName);
                XMLDecoder decoder = new XMLDecoder(is)) {
            // The cast to Data is erased and checks nothing here; any exception while opening,
            // parsing or closing makes load return null.
            return (Data) decoder.readObject();

        } catch (Exception ex) {
            String m = "loading file " + fileName + " failed: {0}";
            Logger.getLogger(LocalFolderDataManager.class.getName()).log(Level.SEVERE, m, ex.getMessage());
            return null;
        }
    }

    /**
     * An IOException that keeps a message and, in the two-argument form, a cause set through
     * initCause.
     */
    static class LSException extends IOException {

        public LSException(String message, Throwable cause) {
            super(message);
            initCause(cause);
        }

        public LSException(String message) {
            super(message);
        }
    }
}
