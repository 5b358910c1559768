package pelbero.exceptions;

/**
 * A communicator call that can't be carried out, e.g. after release or on an inaccessible path.
 */
public class CommException extends Exception {

    public CommException(String message) {
        super(message);
    }
}
