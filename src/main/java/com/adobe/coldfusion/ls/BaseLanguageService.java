/*
 * Base contract for language services: computeAsync runs a task off the request thread through
 * lsp4j and gives it an Eclipse progress monitor built from the request's cancel checker. Each
 * navigation and diagnostics hook has a default that returns null, so an implementer overrides
 * only the requests it serves.
 */
package com.adobe.coldfusion.ls;

import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.lsp4j.Diagnostic;
import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.jsonrpc.CancelChecker;
import org.eclipse.lsp4j.jsonrpc.CompletableFutures;

public interface BaseLanguageService {
    
    default <R> CompletableFuture<R> computeAsync(Function<IProgressMonitor, R> code) {
        // The lambda receives lsp4j's CancelChecker for this request; converting it lets the task
        // poll for cancellation through the IProgressMonitor API.
        return CompletableFutures.computeAsync(cc -> {
            return code.apply(toMonitor(cc));
        });
    }
    
    default IProgressMonitor toMonitor(CancelChecker cc) {
        return new CancellableProgressMonitor(cc);
    }
    
    
    /**
     * @param preferences
     * the changed preferences
     */
    default void notifyPreferenceChange(Object preferences) {};
    
    /**
     * Returns null, not a completed future, unless overridden; callers must handle that.
     */
    default CompletableFuture<Diagnostic[]> getDiagnostics(Object params){
    	return null;
    };
    
    default CompletableFuture<? extends Location> nextMember(Object params){
    	return null;
    };
    
    default CompletableFuture<? extends Location> previousMember(Object params){
    	return null;
    };
    
    default CompletableFuture<? extends Location> nextAttribute(Object params){
    	return null;
    };
    
    default CompletableFuture<? extends Location> previousAttribute(Object params){
    	return null;
    };
    
    default CompletableFuture<? extends Location> matchingTag(Object params){
    	return null;
    };
    
    default CompletableFuture<? extends Location> selectTagBlock(Object params){
    	return null;
    };
	
}
