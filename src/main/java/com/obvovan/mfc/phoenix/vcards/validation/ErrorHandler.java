package com.obvovan.mfc.phoenix.vcards.validation;

/**
 * Receives the findings of a Validator; throwing from a method stops the validation.
 */
public interface ErrorHandler {
    void warning(PhoneBookValidateException exception) throws PhoneBookValidateException;

    /**
     * Both severities use the same exception type; only the method called tells them apart.
     */
    void error(PhoneBookValidateException exception) throws PhoneBookValidateException;
}
