/*
 * Hooks run before and after a scan so implementers can reset per-scan state.
 */
package com.adobe.editor.common.partition.scanner;

public interface IPartitionScannerEventHandler {
    public void beforeScanning();
    public void onEndScanning();
}
