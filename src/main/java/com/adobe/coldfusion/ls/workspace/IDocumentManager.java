package com.adobe.coldfusion.ls.workspace;

/**
 * Document management interface for file synchronization and load on memory.
 *
 */
public interface IDocumentManager {

    /**
     * @brief load all CF documents in project.
     * @throws Exception
     */
    void loadAll() throws Exception;

    /**
     * @brief Synchronization and update of CfmlDOM cache.
     * @param uri : This uri of document that loaded and parse in memory.
     * @throws Exception
     */
    void syncFile(String uri) throws Exception;

    /**
     * @brief Build and add CFC/CFM file to memory and CFMLDOMCache.
     * @param uri :File uri
     * @throws Exception
     */
    void addFile(String uri) throws Exception;

    /**
     * @brief re-parse document and update CFMLDOMCache
     * @param uri : file uri
     * @throws Exception
     */
    void updateFile(String uri) throws Exception;

    /**
     * @brief remove document data from memory and memory cache
     * @param uri : file uri
     */
    void deleteFile(String uri);
}
