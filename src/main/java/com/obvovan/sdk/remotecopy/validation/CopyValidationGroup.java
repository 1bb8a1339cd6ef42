package com.obvovan.sdk.remotecopy.validation;


/**
 * The rules that tie copy settings to each other; a rule the device does not state is null.
 */
public class CopyValidationGroup {
    /**
     * All rules start null, and a null rule places no restriction.
     */
    public CopyLayoutAndPaperSizeValidation layoutPaperSizeValidation;
    public CopyLayoutAndEnlargeReduceValidation layoutEnlargeReduceValidation;
    public CopyLayoutAndNumCopiesValidation layoutCopiesValidation;
    public CopyLayoutAndLayoutOrientationValidation layoutOrientationValidation;
}
