package com.obvovan.sdk.lmprinter;

/**
 * Error codes for the file analyzer
 */
public enum FileAnalyzer$Error$Code {
    /**
     * Defines constant for no error.
     */
    NoError(40000),
    /**
     * Defines constant for error indicating that the specified file is not found.
     */
    FileNotFound(40001),
    /**
     * Defines constant for error indicating the argument file format for FileAnalyzer is incorrect.
     */
    FileFormatIncorrectly(40002),
    /**
     * Defines constant for unknown error.
     */
    UnknownError(40099);

    /**
     * Returns the id for this error.
     * 
     * @return the error id.
     */
    public final int getId() {
        // Ids run from 40000 for no error to 40099 for the catch-all. New codes belong between
        // them so the catch-all stays last.
        return id;
    }

    private final int id;

    private FileAnalyzer$Error$Code(int id) {
        this.id = id;
    }

}
