/*
 * Entry point whose main returns immediately without doing anything.
 */
package com.adobe.coldfusion.ls.workspace;

public class WorkspaceTester {

    public static void main(String[] args) throws Exception {
    }
}
