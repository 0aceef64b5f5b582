/*
 * Checked exception whose message reads "detail: sequence", naming the offending sequence.
 */
package ebs.plugins.input.dgt.boco;

public class IllFormedSequenceException extends Exception {

    public IllFormedSequenceException(String detail, String sequence) {
        super(detail + ": " + sequence);
    }

    public IllFormedSequenceException(String sequence) {
        this("Sequence is ill formed", sequence);
    }
}
