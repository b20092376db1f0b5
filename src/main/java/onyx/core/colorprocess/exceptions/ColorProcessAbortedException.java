package onyx.core.colorprocess.exceptions;

/**
 * Signals that a color process was aborted rather than failed otherwise.
 */
public class ColorProcessAbortedException extends ColorProcessException {
    private static final long serialVersionUID = -4016048534528243399L;
}
