/*
 * Base class for background load jobs that run as Suppliers. get() calls the subclass's load, logs
 * any failure, and rethrows it unchecked. On success, and when a container was supplied, get()
 * adds the result to that container before returning it.
 */
package com.adobe.coldfusion.ls.workspace.loader;

import com.adobe.coldfusion.ls.CFLanguageServerGateway;
import com.adobe.coldfusion.ls.workspace.Container;

import java.util.function.Supplier;

public abstract class LoadTask<T> implements Supplier<T> {

    String rootURI;
    Container container;

    LoadTask(String rootURI, Container container) {
        this.rootURI = rootURI;
        this.container = container;
    }

    /**
     * Without a container, get() returns the result without adding it anywhere.
     */
    LoadTask(String rootURI) {
        this.rootURI = rootURI;
    }

    public abstract T load() throws Exception;

    @Override
    public T get() {
        T x;
        try {
            x = load();
        } catch (Exception e) {
            CFLanguageServerGateway.logException("Task Load error: ", e);
            // The failure is wrapped because Supplier.get cannot throw checked exceptions; a
            // CompletableFuture running this task completes exceptionally.
            throw new RuntimeException(e);
        }
        if (container != null) {
            container.addItem(x);
        }
        return x;
    }
}
