/*
 * Contract for saving one data object under a file name and loading it back.
 */
package ebs.persistence;

public interface LocalDataManager<Data> {
    boolean save(String fileName, Data data);
    Data load(String fileName);
}
