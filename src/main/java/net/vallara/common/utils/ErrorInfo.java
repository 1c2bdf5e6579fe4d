/*
 * Pairs a numeric error code with a text description and prints both on one line.
 */
package net.vallara.common.utils;

/**
 * An error code with its description.
 */
public class ErrorInfo {
    private final int errorCode;
    private final String description;

    public ErrorInfo(int errorCode, String description) {
        this.errorCode = errorCode;
        this.description = description;
    }

    @Override
    public String toString() {
        // For code 7 and description "timeout" this gives "error 7: timeout".
        return "error " + errorCode + ": " + description;
    }
}
