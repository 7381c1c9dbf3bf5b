package com.adobe.coldfusion.ls.commands;

import com.adobe.coldfusion.ls.CFLanguageServerGateway;
import com.adobe.coldfusion.ls.exception.DiagnosticsException;
import com.adobe.coldfusion.ls.workspace.Project;
import com.adobe.coldfusion.ls.workspace.WorkspaceManager;
import com.adobe.editor.cfml.codeassist.CFMLEditorContext;
import com.adobe.editor.cfml.model.CFMLDOMCache;
import com.adobe.editor.cfml.model.DocumentInfo;
import com.adobe.editor.cfml.parser.QuickFixNode;
import com.adobe.editor.cfml.parser.generated.ErrorInfo;
import com.adobe.editor.cfml.preferences.Preferences;
import com.adobe.editor.cfml.quickfix.QuickFixError;
import com.adobe.editor.cfml.quickfix.QuickFixUtil;

import java.util.ArrayList;
import java.util.function.Function;

import org.eclipse.lsp4j.Diagnostic;
import org.eclipse.lsp4j.DiagnosticSeverity;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.PublishDiagnosticsParams;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.services.LanguageClient;

/**
 * The Diagnostics Provider facilitates parsing of the documents and providing errors and warnings (with QuickFix)
 *
 */
public class DiagnosticsCommand {

    static CFMLDOMCache cache = CFLanguageServerGateway.getDefault().getCFMLDOMCache();

    /**
     * lineNumber is one based and becomes zero based for LSP; the range covers errorLength
     * characters on that single line.
     */
    private static Diagnostic createDiagnosticObject(String message, int lineNumber, int columnNumber, int errorLength, String tokenImage, org.eclipse.lsp4j.DiagnosticSeverity severity) {
        Diagnostic diagnostic = new Diagnostic();
        diagnostic.setMessage(message);

        Position start = new Position(lineNumber - 1, columnNumber);
        Position end = new Position(lineNumber - 1, columnNumber + errorLength);
        diagnostic.setRange(new Range(start, end));

        diagnostic.setSource(tokenImage);
        diagnostic.setSeverity(severity);
        return diagnostic;
    }

    /**
     * This method returns all the errors and warnings (with QuickFix if enabled) for the given source uri
     * 
     * @param uri (source uri for which errors are to be returned)
     * @param isQuickFixEnabled (Flag indicating whether QuickFix if enabled or not)
     * @return ArrayList
     */
    public static ArrayList<Diagnostic> getDocumentProblems(String uri, boolean isQuickFixEnabled) throws DiagnosticsException {
        try {
            CFMLEditorContext.set(uri);

            ArrayList<Diagnostic> diagnostics = new ArrayList<Diagnostic>();
            addDocumentErrors(uri, diagnostics);
            if (isQuickFixEnabled) {
                addDocumentWarnings(uri, diagnostics);
            }

            return diagnostics;
        } catch (Exception e) {
            throw new DiagnosticsException("Error while publishing diagnostics : ", e);
        } finally {
            CFMLEditorContext.destroy();
        }
    }

    /**
     * This method returns warnings with QuickFix for the given source uri
     * 
     * @param uri (source uri for which errors are to be returned)
     * @return ArrayList
     */
    public static ArrayList<Diagnostic> getDocumentWarnings(String uri) throws DiagnosticsException {
        try {
            ArrayList<Diagnostic> diagnostics = new ArrayList<Diagnostic>();
            addDocumentWarnings(uri, diagnostics);
            return diagnostics;
        } catch (Exception e) {
            throw new DiagnosticsException("Error while publishing diagnostics : ", e);
        }
    }

    private static void addDocumentWarnings(String uri, ArrayList<Diagnostic> diagnostics) throws Exception {
        ArrayList<QuickFixNode> fixableNodes = cache.getDOMManager(uri).getParser().getQuickFixableNodes();
        ArrayList<QuickFixError> warnings = new ArrayList<QuickFixError>();

        Project project = WorkspaceManager.getInstance().getActiveWorkSpace().getProjectManager().project(uri);

        // Process all fixable nodes and add them into warning list
        for (QuickFixNode qNode : fixableNodes) {
            QuickFixUtil.processFixableNode(qNode, cache.getDOMManager(uri), warnings, cache, project);
        }

        // process warnings to create diagnostic objects
        for (QuickFixError warning : warnings) {
            QuickFixNode qNode = warning.getQuickFixNode();
            // The column is the start offset minus the offset of the warning's line, made zero
            // based: offset 125 on a line starting at 120 gives column 5.
            int column = warning.getStartOffset() - cache.getDoc(uri).getLineOffset(warning.getLineNum() - 1);
            Diagnostic diagnostic = createDiagnosticObject(warning.getErrorMsg(), warning.getLineNum(), column, warning.getLen(), "", DiagnosticSeverity.Error);
            // The diagnostic is stored on its node so later QuickFix handling can match the two.
            qNode.diagnostic = diagnostic;
            diagnostics.add(diagnostic);
        }
    }

    /**
     * The message is chosen by the warning length, used here as a kind code from 1 to 8; any other
     * value leaves the message as it was.
     */
    private static void setWarningMessage(QuickFixError warning, Diagnostic problem) {
        switch (warning.getLen()) {
            case 1:
                problem.setMessage("Function name used is missing");
                break;
            case 2:
                problem.setMessage("CFC name used in CreateObject function is missing");
                break;
            case 3:
                problem.setMessage("CFC name used in new operator is missing");
                break;
            case 4:
                problem.setMessage("CFC name used in CreateObject tag is missing");
                break;
            case 5:
                problem.setMessage("CFC name used in CFInvoke is missing");
                break;
            case 6:
                problem.setMessage("CFM file name used in include statement is missing");
                break;
            case 7:
                problem.setMessage("CFC name used in extends statement is missing");
                break;
            case 8:
                problem.setMessage("Interface name used in implements statement is missing");
                break;
            default:
                break;
        }
    }

    private static void addDocumentErrors(String uri, ArrayList<Diagnostic> diagnostics) throws Exception {
        ArrayList<ErrorInfo> problems = cache.getDOMManager(uri).getParser().getParserErrors();

        for (ErrorInfo prob : problems) {
            // The diagnostic built here is never added; only the one from createDiagnosticObject
            // is published.
            Diagnostic problem = new Diagnostic();
            problem.setMessage(prob.getErrorMessage());

            Position position = new Position(prob.getErrorLineNum() - 1, prob.getToken().getActualLineBeginColumn());
            problem.setRange(new Range(position, position));
            if (prob.getCurrToken() != null) {
                problem.setSource(prob.getCurrToken().image);
            }
            // Token columns are 1-based; the diagnostic's character is 0-based.
            diagnostics.add(createDiagnosticObject(prob.getErrorMessage(), prob.getErrorLineNum(), prob.getToken().getActualLineBeginColumn() - 1, prob.getErrorLength(), prob.getToken().image, org.eclipse.lsp4j.DiagnosticSeverity.Error));
        }

    }

    /**
     * Publish the diagnostics of a document
     * @param client
     * @param info
     * @param preferences
     * @return Function
     */
    public static Function<DocumentInfo, Void> publishDiagnostics(LanguageClient client, DocumentInfo info, Preferences preferences) {
        if (preferences.getSyntaxChecking().isEnableSyntaxChecking()) {
            publish(client, info, preferences.getSyntaxChecking().isEnableQuickFix());
        }
        return null;
    }

    /**
     * Publish the diagnostics of a document, on change event
     * @param client
     * @param info
     * @param preferences
     * @return Function
     */
    public static Function<DocumentInfo, Void> publishDiagnosticsOnEdit(LanguageClient client, DocumentInfo info, Preferences preferences) {
        if (preferences.getSyntaxChecking().isEnableSyntaxChecking() && !preferences.getSyntaxChecking().isDisplayErrorsOnSaveOnly()) {
            publish(client, info, preferences.getSyntaxChecking().isEnableQuickFix());
        }
        return null;
    }

    /**
     * Publish the diagnostics of a document
     * @param client
     * @param info
     * @param isQuickFixEnabled
     */
    private static void publish(LanguageClient client, DocumentInfo info, boolean isQuickFixEnabled) {

        // Failures are logged and not rethrown, so nothing is published for that document.
        try {
            // Get all errors as Diagnotic objects of the lsp4j library for the passed source uri
            ArrayList<Diagnostic> diagnostics = getDocumentProblems(info.getRootURI(), isQuickFixEnabled);

            // Create a final output object, and publish it to the client
            PublishDiagnosticsParams result = new PublishDiagnosticsParams(info.getActualRootURI(), diagnostics);
            client.publishDiagnostics(result);
        } catch (DiagnosticsException e) {
            CFLanguageServerGateway.logException(e);
        }
    }
}
