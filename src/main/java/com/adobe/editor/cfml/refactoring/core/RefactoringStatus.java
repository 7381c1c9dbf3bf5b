package com.adobe.editor.cfml.refactoring.core;

import java.util.ArrayList;
import java.util.List;

public class RefactoringStatus {

    List<String> errors;

    /**
     * Creates a new refactoring status containing an fatal error entry with the given message.
     *
     * @param message the message
     *
     * @return the created status with the fatal error entry
     */
    public static RefactoringStatus createFatalErrorStatus(String message) {
        RefactoringStatus refactoringStatus = new RefactoringStatus();
        refactoringStatus.addFatalError(message);

        return refactoringStatus;
    }

    /**
     * The list is created lazily, so a status with no errors has a null list, which callers must
     * check.
     */
    public void addFatalError(String string) {
        if (errors == null) {
            errors = new ArrayList<String>();
        }

        errors.add(string);
    }

}
